package app.core.view;

import android.os.Build;
import android.view.ViewTreeObserver;

import com.garrebex.vlj_common.view.EllipsizingTextView;

import java.util.regex.Pattern;

/**
 * EllipsizingTextViewで使用するListener
 */
public class EllipsizeListener implements ViewTreeObserver.OnGlobalLayoutListener{
	public final EllipsizingTextView textView;
	public boolean ellipsized;
	private static final String ELLIPSIS = "\u2026";
	
	public EllipsizeListener(EllipsizingTextView textView){
		this.textView = textView;
		ellipsized = false;
	}
	@Override
	public void onGlobalLayout() {
		// LineCountが２行超えていたら２行までの分をテキストにセット
		if(textView.getLineCount() > 2){
			int endOfLastLine = textView.getLayout().getLineEnd(1);
			String lastCharacter;
			int end;
			if(ellipsized){
				end = endOfLastLine;
			} else {
				// 初回は1文字分短くする
				end = endOfLastLine - 1; 
			}
			CharSequence text = textView.getText();
			if(ellipsized){
				lastCharacter = String.valueOf(text.charAt(endOfLastLine));
				// 省略記号か半角文字なら1文字分さらに短くする
				if(ELLIPSIS.equals(lastCharacter) || Pattern.compile("^[\\p{ASCII}]$").matcher(lastCharacter).find()){
					end = end -1;
				}
			}
			
			String newText = text.subSequence(0, end) + ELLIPSIS;
			textView.setText(newText);
			// 2回目以降はListenerからはずす
			if(ellipsized){
				ViewTreeObserver vto = textView.getViewTreeObserver();
				if(vto != null){
					// removeGlobalOnLayoutListener is the pre-Jelly Bean name for the same
					// removal.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
						vto.removeGlobalOnLayoutListener(this);
					} else{
						vto.removeOnGlobalLayoutListener(this);
					}
				}
			}
			ellipsized = true;
		} else{
			ViewTreeObserver vto = textView.getViewTreeObserver();
			if(vto != null){
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
					vto.removeGlobalOnLayoutListener(this);
				} else{
					vto.removeOnGlobalLayoutListener(this);
				}
			}
		}
	}
}
