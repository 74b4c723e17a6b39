/*
 * Opens the photo Uri captured at bind time in another app through an ACTION_VIEW intent, or shows
 * a short toast when that Uri is null.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

/**
 * Класс для переопределения обработчика события тапа по фото
 */
class PhotoClickListener implements View.OnClickListener {
    final LogCursorAdapter adapter;
    private final Uri photo;

    PhotoClickListener(LogCursorAdapter adapter, Uri photo) {
        this.adapter = adapter;
        this.photo = photo;
    }

    @Override
    public void onClick(View v) {
        if(photo != null) {
            // Показываем фото внешней программой для просмотра
            Intent in = new Intent(Intent.ACTION_VIEW);
            // The MIME type is fixed, so the viewer is chosen for JPEG whatever the file actually
            // holds.
            in.setDataAndType(photo,"image/jpeg");
            adapter.context.startActivity(in);
        } else {
            Toast.makeText(adapter.context, "Нет изображения для просмотра", Toast.LENGTH_SHORT).show();
        }
    }
}
