/*
 * Keeps a fixed emoticon table, built once in the static block, and uses it to turn chat text into
 * a SpannableString in which every occurrence of a key is covered by an ImageSpan. The characters
 * of the text are unchanged, so copying or measuring it still sees the bracketed keys.
 */
package com.zenlanor.meinvshow.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.zenlanor.meinvshow.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The room's emoticons: the keys ("[呲牙]") that the emoticon panel inserts and chat text carries,
 * and the text with each key shown as its image.
 */
public class FaceTextUtils {

	/**
	 * Unmodifiable, so callers can share it; any attempt to add or remove throws
	 * UnsupportedOperationException.
	 */
	public static final List<FaceText> faceTexts;

	static {
		List<FaceText> list = new ArrayList<FaceText>();
		// Each key includes its brackets, so [吐] never matches inside [吐舌]; keys must stay
		// distinct.
		list.add(new FaceText("[呲牙]", R.drawable.emo_000_ciya));
		list.add(new FaceText("[晕]", R.drawable.emo_001_yun));
		list.add(new FaceText("[疑问]", R.drawable.emo_002_yiwen));
		list.add(new FaceText("[摇头]", R.drawable.emo_003_yaotou));
		list.add(new FaceText("[无视]", R.drawable.emo_005_wushi));
		list.add(new FaceText("[吐舌]", R.drawable.emo_006_tushe));
		list.add(new FaceText("[吐]", R.drawable.emo_007_tu));
		list.add(new FaceText("[叹气]", R.drawable.emo_008_tanqi));
		list.add(new FaceText("[睡]", R.drawable.emo_009_shui));
		list.add(new FaceText("[亲亲]", R.drawable.emo_010_qinqin));
		list.add(new FaceText("[怒骂]", R.drawable.emo_011_numa));
		list.add(new FaceText("[怒]", R.drawable.emo_012_nu));
		list.add(new FaceText("[酷毙]", R.drawable.emo_013_kubi));
		list.add(new FaceText("[哭]", R.drawable.emo_014_ku));
		list.add(new FaceText("[口水]", R.drawable.emo_015_koushui));
		list.add(new FaceText("[囧]", R.drawable.emo_016_jiong));
		list.add(new FaceText("[惊恐]", R.drawable.emo_017_jingkong));
		list.add(new FaceText("[酱油]", R.drawable.emo_018_jiangyou));
		list.add(new FaceText("[窘]", R.drawable.emo_018_jiong));
		list.add(new FaceText("[激动]", R.drawable.emo_019_jidong));
		list.add(new FaceText("[汗]", R.drawable.emo_020_han));
		list.add(new FaceText("[感动]", R.drawable.emo_021_gandong));
		list.add(new FaceText("[犯困]", R.drawable.emo_022_fankun));
		list.add(new FaceText("[掉宝]", R.drawable.emo_023_diaobao));
		list.add(new FaceText("[蛋疼]", R.drawable.emo_024_danteng));
		list.add(new FaceText("[呆了]", R.drawable.emo_025_daile));
		list.add(new FaceText("[闭嘴]", R.drawable.emo_026_bizui));
		list.add(new FaceText("[白眼]", R.drawable.emo_027_baiyan));
		faceTexts = Collections.unmodifiableList(list);
	}

	/** The text with every emoticon key covered by its image, drawn at the text's line height. */
	public static SpannableString toSpannableString(Context context, String text) {
		// A null text gives an empty spannable. Matches are searched in the plain copy src, while
		// the spans go on spannable, whose text is the same.
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		String src = spannable.toString();
		// Icons are 20 dp square whatever the text size; at density 2.0 that is 40 px.
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		for (FaceText face : faceTexts) {
			int start = src.indexOf(face.text);
			while (start >= 0) {
				// Fetched for each occurrence, so every span gets its own Drawable object with its
				// own bounds.
				Drawable drawable = context.getResources().getDrawable(face.resId);
				drawable.setBounds(0, 0, size, size);
				spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start, start + face.text.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Resumes just after the key, so two adjacent keys such as [晕][晕] both get images;
				// the loop ends when indexOf returns -1.
				start = src.indexOf(face.text, start + face.text.length());
			}
		}
		return spannable;
	}
}
