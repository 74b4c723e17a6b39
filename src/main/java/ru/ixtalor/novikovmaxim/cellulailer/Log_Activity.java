/*
 * Lists the records of one cell log, whose id and name come from the intent, through loader 0,
 * which reads CellLogDatabase and feeds LogCursorAdapter. The context and options menus delete
 * records together with their photo files, edit notes through NoteDialog, clear marks, and share
 * or email the log as text with scaled photo attachments. Each database change made here is
 * followed by forceLoad on loader 0 so the list redraws. The database is opened in onCreate and
 * closed in onDestroy, so every query in between uses that one connection.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Log_Activity extends AppCompatActivity implements LoaderManager.LoaderCallbacks, NoteDialogListener {
	CellLogDatabase db;
	LogCursorAdapter adapter;
	ListView lv;
	int logId;
	String logName;
	int screenWidth;
	/**
	 * Set by showNoteDialog from the record's network mode and passed on to getCellId.
	 */
	boolean includeBs;
	/**
	 * "0,0" means no position and is the value openMap checks for; onStart replaces it with the
	 * "CoordForMap" extra.
	 */
	String coordinates = "0,0";
	SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity__log);
		sp = PreferenceManager.getDefaultSharedPreferences(this);

		//   Получение параметров
		screenWidth = Integer.valueOf(getIntent().getStringExtra("WidthPixScreen"));
		// Without a "Log" extra the id defaults to 0.
		logId = getIntent().getIntExtra("Log", 0);
		logName = getIntent().getStringExtra("LogName");
		setTitle(getString(R.string.logTitle).concat(logName));

		lv = findViewById(R.id.listView);
		db = new CellLogDatabase(this);
		db.open();

		// The adapter starts without a cursor; loader 0 supplies one later through onLoadFinished
		// and swapCursor.
		adapter = new LogCursorAdapter(this, null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		lv.setAdapter(adapter);
		registerForContextMenu(lv);

		// создаем лоадер для чтения данных
		getSupportLoaderManager().initLoader(0, null, this);

		lv.setOnItemClickListener(new ItemClickListener(this));

	}

	/**
	 * Меню контекстное
	 */
	private static final int CM_OPENIN = 400;
	/**
	 * Item ids for the record context menu; onContextItemSelected dispatches on them.
	 */
	private static final int CM_DELREC = 402;
	private static final int CM_NOTE = 405;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// "Open in gallery" is offered only when the record has a non-empty photo path, so
		// CM_OPENIN never receives an empty path.
		if (db.getPhotoPath(acmi.id) != null && !db.getPhotoPath(acmi.id).equals("")) {
			menu.add(0, CM_OPENIN, 0, R.string.cm_open_in_gallery);
		}
		menu.add(0, CM_NOTE, 0, R.string.edit_description);
		menu.add(0, CM_DELREC, 0, R.string.delete_record);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
			case CM_OPENIN:
				Intent pint = new Intent(Intent.ACTION_VIEW);
				pint.setDataAndType(toUri(db.getPhotoPath(acmi.id)), "image/jpeg");
				startActivity(pint);
				return true;
			case CM_NOTE:
				showNoteDialog(acmi.id);
				return true;
			case CM_DELREC:
				// Photo files go first because their path is read from the row that the next line
				// deletes.
				deletePhotos(db.getPhotoPath(acmi.id));
				db.deleteLogCell(acmi.id);
				// Reloads the cursor so the removed row disappears from the list.
				getSupportLoaderManager().getLoader(0).forceLoad();
				return true;
			default:
				Toast.makeText(this, "Неизвестный выбор", Toast.LENGTH_SHORT).show();
				return super.onContextItemSelected(item);
		}
	}

	/**
	 * Создание меню опций
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater infl = getMenuInflater();
		infl.inflate(R.menu.menu__log, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.close();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_del_all:
				// Paths are collected from the "photo_bs" column before the rows are deleted,
				// since afterwards they cannot be found.
				Cursor c = db.queryPhotosForLog(logId);
				while (c.moveToNext()) {
					deletePhotos(c.getString(c.getColumnIndex("photo_bs")));
				}
				c.close();
				db.deleteLogCells(logId);
				getSupportLoaderManager().getLoader(0).forceLoad();
				break;
			case R.id.action_del_checked:
				// Same order as above, but limited to the marked records of this log.
				Cursor cc = db.queryMarkedPhotos(logId);
				while (cc.moveToNext()) {
					deletePhotos(cc.getString(cc.getColumnIndex("photo_bs")));
				}
				cc.close();
				db.deleteMarked(logId);
				getSupportLoaderManager().getLoader(0).forceLoad();
				break;
			case R.id.action_no_checked:
				// Only the marks are reset; records and photos stay.
				db.clearMarks(logId);
				getSupportLoaderManager().getLoader(0).forceLoad();
				break;
			case R.id.action_filemanager:
				Intent intentSel = new Intent(Intent.ACTION_GET_CONTENT);
				intentSel.setType("file/*");
				startActivity(Intent.createChooser(intentSel, getString(R.string.select_filemanager)));
				break;
			case R.id.action_send_all:
				// The first flag limits the log to marked records; the second picks email with
				// attachments instead of plain-text sharing.
				sendLog(false, false);
				break;
			case R.id.action_send_checked:
				sendLog(true, false);
				break;
			case R.id.action_sendmail_all:
				sendLog(false, true);
				break;
			case R.id.action_sendmail_checked:
				sendLog(true, true);
				break;
			case R.id.action_help:
				Intent iHelp = new Intent(this, Help_Activity.class);
				iHelp.putExtra("file","logs.html");
				startActivity(iHelp);
				break;
			case R.id.action_settings_log:
				Intent iLog = new Intent(this, SettingsLog_Activity.class);
				startActivity(iLog);
				break;

			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	public void deletePhotos(String photoPath) {
		// A record without a photo has nothing to delete.
		if (photoPath == null || photoPath.equals("")) return;
		// Every file in the photo's folder that PathPrefixFilter accepts is deleted, not only the
		// photo itself.
		File dirUp = new File(new File(photoPath).getParent());
		// Фильтр файлов по пути фото
		PathPrefixFilter fileFilter = new PathPrefixFilter(this, photoPath);
		// Поиск файлов по фильтру
		File[] foundFiles = dirUp.listFiles(fileFilter);
		// listFiles gives null when the folder is missing or cannot be read.
		if (foundFiles == null) return;
		for (File file : foundFiles) {
			// A failed deletion is logged and the loop goes on with the remaining files.
			if (!file.delete()) Log.e("MAX", "Ошибка при удалении: " + file.getPath());
		}
	}

	// Отправка лога
	public void sendLog(boolean onlyMark, boolean mail) {
		// The message starts with a header line; each included record is appended below it.
		String msg = getString(R.string.log_gener);
		ArrayList<Uri> uris = new ArrayList<Uri>();
		View view;
		TextView tv = null;
		TextView tve = null;
		CheckBox cb = null;
		ImageView iv = null;
		// A fresh row view is built for every adapter position (convertView null), so off-screen
		// records are included too; their text and mark are read back from the views.
		for (int i = 0; i < lv.getCount(); i++) {
			view = lv.getAdapter().getView(i, null, lv);
			if (view != null) {
				tv = view.findViewById(R.id.idCommon);
				tve = view.findViewById(R.id.idNote);
				cb = view.findViewById(R.id.idMark);
				iv = view.findViewById(R.id.idPhoto);
				// The photo's full path is kept in the ImageView tag; a row without a tag, or whose
				// photo cannot be scaled, contributes no attachment.
				if ((!onlyMark || (cb != null && cb.isChecked())) && iv != null && iv.getTag() != null) {
					// Помещаем фото в список Uri
					int scale = Integer.valueOf(sp.getString("scale", "4"));
					// Both settings are stored as strings and parsed here; defaults are scale 4
					// and JPEG quality 80.
					int quality = Integer.valueOf(sp.getString("quality", "80"));
					// With scale 4 and photo /dir/p.jpg, the attachment becomes
					// /dir/p.jpg__scale4.jpg; a null result from scaleImage yields a null Uri.
					Uri uri = toUri(scaleImage(iv.getTag().toString(),scale, quality));
					// Photos that could not be scaled are simply left out of the attachments.
					if (uri != null) uris.add(uri);
				}
			}

			String strCommon = "";
			// Empty fields add nothing, so no blank lines appear for them.
			if (tv != null && tv.length() > 0) strCommon = "\n" + tv.getText().toString();
			String strNote = "";
			if (tve != null && tve.length() > 0) strNote = "\n" + tve.getText().toString();

			// Идем по записям
			if (!onlyMark || (cb != null && cb.isChecked())) {
				// A record with common text "A", note "B" and photo /dir/p.jpg adds "\nA\nB\n"
				// followed by "p.jpg\n".
				msg = msg.concat(strCommon).concat(strNote).concat("\n");
				if (iv != null && iv.getTag() != null) {
					File file = new File(iv.getTag().toString());
					msg = msg.concat(file.getName().concat("\n"));
				}
			}
		}

		// Email uses ACTION_SEND_MULTIPLE with the rfc822 type so several photos can be attached;
		// the other branch sends only the text, and the collected Uris go unused there.
		if (mail) {
			// Отправка по электронной почте
			Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.log_monitoringa));
			sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
			sendIntent.setType("message/rfc822");
			// EXTRA_STREAM is added only when at least one photo was prepared.
			if (uris.size() > 0) sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			startActivity(Intent.createChooser(sendIntent, onlyMark ? getString(R.string.log_otpravit_otmechennoye) : getString(R.string.log_otpravit_ves_log)));
		} else {
			// Передача через другие программы
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.log_monitoringa));
			shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
			startActivity(Intent.createChooser(shareIntent, onlyMark ? getString(R.string.log_peredat_otmechennoye) : getString(R.string.log_peredat_ves_log)));
		}
	}

	public Uri toUri(String photoName) {
		// Null or empty names map to null, which callers treat as "no file".
		return photoName == null || photoName.equals("") ? null : Uri.fromFile(new File(photoName));
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// The loader delivers its Cursor as a plain Object because the callbacks are declared
		// without a type parameter.
		swapCursor(loader, (Cursor) data);
	}

	public void swapCursor(Loader loader, Cursor data) {
		adapter.swapCursor(data);
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// Every id gets the same loader; only id 0 is ever created or reloaded.
		return new LogCursorLoader(this, db);
	}

	/**
	 * Показыает диалоги описания к отметкам
	 */
	protected void showNoteDialog(long id) {
		NoteDialog df = new NoteDialog();
		Bundle b = new Bundle();
		// The dialog receives the record id and its current values; they come back through
		// updateNote.
		b.putLong("CurrentItem", id);
		b.putString("Note", db.getNote(id));
		b.putInt("Title", R.string.dialog_note_title_edit);
		b.putInt("Hint", R.string.dialog_note_hint);
		int netMode = db.getNetMode(id);
		// Network modes 1 and 2 exclude that part from the cell id text; all other modes include
		// it.
		includeBs = netMode != 1 && netMode != 2;
		b.putString("BS", db.getCellId(id, includeBs));
		b.putString("PhotoPath", db.getPhotoPath(id));
		df.setArguments(b);
		df.show(getSupportFragmentManager(), null);
	}

	/**
	 * Обновление данных в БД
	 */
	@Override
	public void updateNote(long id, String note, String photoPath) {
		// Note and photo path are written separately, then the list reloads to show both.
		db.updateNote(id, note);
		db.updatePhoto(id, photoPath);
		getSupportLoaderManager().getLoader(0).forceLoad();
	}

	@Override
	public void showMap(String coordinates) {
		openMap(coordinates);
	}

	public void openMap(String coordinates) {
		// "0,0" opens the map without a position: "geo:?z=18", while "55.7,37.6" gives
		// "geo:55.7,37.6?z=18".
		Uri uri = coordinates.equals("0,0") ? Uri.parse("geo:".concat("?z=18")) : Uri.parse("geo:".concat(coordinates).concat("?z=18"));
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		PackageManager packageManager = getPackageManager();
		List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
		// When no installed app handles geo URIs, a store page for a fixed map package opens
		// instead.
		if (activities.size() > 0) {
			startActivity(intent);
		} else {
//			Интент установки пакета с Play Market
			Intent goToMarket = new Intent(Intent.ACTION_VIEW);
			goToMarket.setData(Uri.parse("market://details?id=ru.yandex.yandexmaps"));
			startActivity(goToMarket);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the rows from the current cursor without querying the database again.
		adapter.notifyDataSetChanged();
	}

	private String scaleImage(String photoFullName, int scale, int quality) {
		if (photoFullName == null || photoFullName.equals("")) return null;
		// A scale of 1 or less returns the original path, so the full-size photo is attached.
		if (scale > 1) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inSampleSize 4 decodes a 4000x3000 photo at 1000x750; the decoder rounds other
			// values down to a power of two.
			options.inSampleSize = scale;
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(photoFullName, options);
			String s = new File(photoFullName).getName();
			String parent = new File(photoFullName).getParent();
			String scale_photo = s.concat("__scale").concat(String.valueOf(scale)).concat(".jpg");
			File file = new File(parent, scale_photo);
			FileOutputStream out = null;
			try {
				try {
					out = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out); // сохраняем в jpg с заданным качеством
					// The finally block closes the stream before this path reaches the caller.
					return parent.concat("/").concat(scale_photo);
				} finally {
					if (out != null) {
						out.close();
					}
				}
			} catch (Exception e) {
				// Any failure, including a photo that could not be decoded, returns null, and the
				// photo gets no attachment.
				Log.e("MAX", e.toString());
				e.printStackTrace();
				return null;  // ошибка
			}
		} else {
			return photoFullName;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Read on every start, so a later intent's extras take effect when the activity
			// becomes visible again.
			coordinates = extras.getString("CoordForMap");
		}
	}
}
