/*
 * Shows an HTML help page packed in the app's assets inside a WebView, taking the page name from
 * the "file" extra and the folder from the localized "locale" string, with "ru" as the fallback
 * folder when that page is not present. Back first walks the WebView history and leaves the screen
 * only when there is nothing left to go back to.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import java.io.IOException;

public class Help_Activity extends AppCompatActivity {
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity__help);

		String nameHTML = getIntent().getExtras().getString("file");

		//Доступна ли локализация
		String s = getString(R.string.locale);
		// With locale "en" and file "logs.html", the page loads from en/logs.html if that asset
		// opens, otherwise from ru/logs.html.
		if (!assetExists(s + "/" + nameHTML)) s = "ru";

		final String pathURL = "file:///android_asset/" + s + "/" + nameHTML;

		webView = findViewById(R.id.webView);
		webView.loadUrl(pathURL);
		webView.setWebViewClient(new HelpWebViewClient(this));
	}

	@Override
	public void onBackPressed() {
		if(webView.canGoBack())
			webView.goBack();
		else
			super.onBackPressed();
	}

	/**
	 * Проверка на доступность локализации
	 *
	 * @param path путь к файлу в assets
	 * @return возможность локализации
	 */
	public boolean assetExists(String path) {
		boolean assetExists;
		try {
			// Opening succeeds only for an existing asset; the stream is closed at once because
			// only its existence matters.
			getResources().getAssets().open(path).close();
			assetExists = true;
		} catch (IOException e) {
			assetExists = false;
		}
		return assetExists;
	}
}
