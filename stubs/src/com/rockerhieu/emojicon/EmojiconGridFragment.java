// Stand-in for emojicon's EmojiconGridFragment: only the click listener the host activity implements (the grid lives in EmojiconsFragment).
package com.rockerhieu.emojicon;

import com.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiconGridFragment {

	public interface OnEmojiconClickedListener {
		void onEmojiconClicked(Emojicon emojicon);
	}
}
