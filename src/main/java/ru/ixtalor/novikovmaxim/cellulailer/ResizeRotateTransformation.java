/*
 * Picasso transformation that scales each photo to the adapter's current photoSize width, keeping
 * the aspect ratio, and turns landscape images 90 degrees counter-clockwise so they display as
 * portrait.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.squareup.picasso.Transformation;

/**
 * Класс для трансформации фото
 */
class ResizeRotateTransformation implements Transformation {

    final LogCursorAdapter adapter;

    ResizeRotateTransformation(LogCursorAdapter adapter){
        this.adapter = adapter;
    }

        @Override
        public Bitmap transform(Bitmap source) {
            // Масштабируем фото до заданной ширины, сохраняя пропорции
            double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
            int targetWidth = adapter.photoSize;
            // Height is derived and truncated: a 4000x3000 source with photoSize 270 gives ratio
            // 0.75 and 202 pixels, which the rotation turns into 202x270.
            int targetHeight = (int) (targetWidth * aspectRatio);
            Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);

            if (source.getWidth() > source.getHeight()) {
                // Горизонтальное фото поворачиваем на 90 градусов против часовой стрелки
                Matrix matrix = new Matrix();
                matrix.postRotate(-90);
                result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
                // Picasso expects the source to be recycled when a different bitmap is returned;
                // the comparison keeps the returned bitmap from being recycled.
                if (result != source) {
                    source.recycle();
                }
            } else {
                if (result != source) {
                    source.recycle();
                }
            }
            return result;
        }

        @Override
        public String key() {
            return "transformationResizeRotate";
        }
    }
