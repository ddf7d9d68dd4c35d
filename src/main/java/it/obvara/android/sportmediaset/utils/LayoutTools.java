/*
 * Shortens a description so that it fits below a title within four lines of a TextView, measuring
 * each candidate with the description view's Paint. Both methods run the same word-by-word loop.
 * checkSizeLines takes the width as an argument, while checkLayoutLines reads getWidth(), which is
 * 0 until the view is laid out. Any exception, such as one from a null description, is logged and
 * an empty string is returned.
 */
package it.obvara.android.sportmediaset.utils;

import android.util.Log;
import android.widget.TextView;

public class LayoutTools {

	public static final String TAB = "\t";
	public static final String DOTS_TAB = "...\t";

	public static String checkSizeLines(String descrizione, TextView textView_lancio_titolo,
			TextView textView_lancio_descrizione, int width) {
		String descrizioneCut = "";
		int MAX_LINES = 4;
		
		try {
			int maxLinesDescrizione = MAX_LINES - textView_lancio_titolo.getLineCount();
			int widthViewDescrizione = width;
			// Total room is the lines left times the view width, less 40 pixels per line when more
			// than one line remains; e.g. a 1-line title and width 300 give 3*300-120=780.
			float maxWidthDescrizione = maxLinesDescrizione * widthViewDescrizione;
			if (maxLinesDescrizione > 1) {
				maxWidthDescrizione -= maxLinesDescrizione * 40;
			}
			int iSpace = 0;
			float measureText = 0;
			int iSpacePrev = iSpace;
			// Each pass extends the prefix to the next space. iSpacePrev keeps the last cut whose
			// prefix plus dots still fits, or -1 when the whole text fits, and the loop stops at
			// the first prefix that overflows.
			do {
				iSpace = descrizione.indexOf(" ", iSpace + 1);
				if (iSpace != -1) {
					String text = descrizione.substring(0, iSpace) + DOTS_TAB;
					measureText = textView_lancio_descrizione.getPaint().measureText(text);
					if (maxWidthDescrizione > measureText) {
						iSpacePrev = iSpace;
					}
				} else {
					String text = descrizione;
					measureText = textView_lancio_descrizione.getPaint().measureText(text);
					if (maxWidthDescrizione > measureText) {
						iSpacePrev = -1;
					}
				}
			} while (maxWidthDescrizione > measureText && iSpace != -1);
			if (iSpacePrev == -1) {
				descrizioneCut = descrizione + TAB;
			} else {
				descrizioneCut = descrizione.substring(0, iSpacePrev) + DOTS_TAB;
			}
		} catch (Exception e) {
			Log.e("SportmediasetCommons", LayoutTools.class.getSimpleName() + " - " + e.getMessage(), e);
		}
		return descrizioneCut;
	}

	public static String checkLayoutLines(String descrizione, TextView textView_lancio_titolo,
			TextView textView_lancio_descrizione) {
		String descrizioneCut = "";
		int MAX_LINES = 4;
		try {
			int maxLinesDescrizione = MAX_LINES - textView_lancio_titolo.getLineCount();
			int widthViewDescrizione = textView_lancio_descrizione.getWidth();
			float maxWidthDescrizione = maxLinesDescrizione * widthViewDescrizione;
			if (maxLinesDescrizione > 1) {
				maxWidthDescrizione -= maxLinesDescrizione * 40;
			}
			int iSpace = 0;
			float measureText = 0;
			int iSpacePrev = iSpace;
			do {
				iSpace = descrizione.indexOf(" ", iSpace + 1);
				if (iSpace != -1) {
					String text = descrizione.substring(0, iSpace) + DOTS_TAB;
					measureText = textView_lancio_descrizione.getPaint().measureText(text);

					if (maxWidthDescrizione > measureText) {
						iSpacePrev = iSpace;
					}
				} else {
					String text = descrizione;
					measureText = textView_lancio_descrizione.getPaint().measureText(text);

					if (maxWidthDescrizione > measureText) {
						iSpacePrev = -1;
					}
				}
			} while (maxWidthDescrizione > measureText && iSpace != -1);
			if (iSpacePrev == -1) {
				descrizioneCut = descrizione + TAB;
			} else {
				descrizioneCut = descrizione.substring(0, iSpacePrev) + DOTS_TAB;
			}
		} catch (Exception e) {
			Log.e("SportmediasetCommons", LayoutTools.class.getSimpleName() + " - " + e.getMessage(), e);
		}
		return descrizioneCut;
	}
	
}
