/*
 * TextView that shrinks its font to fit its width by forwarding its events to an
 * AutoResizeFontHelperV2 and acting as that helper's Adapter. Measure, layout and text changes
 * trigger a resize that starts from the stored baseline, while setTextSize updates that baseline.
 */
package com.garrebex.vlj_v_b1.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

//-------------------------------------------------------------------------
//横幅に合わせてテキストを自動変換するクラス
//レイアウトの伸縮によって変換されうるので、使用時にはレイアウトは要確認
//-------------------------------------------------------------------------
public class TextViewAutoResizeFontV2 extends TextView implements AutoResizeFontHelperV2.Adapter
{

  // ヘルパー格納用
  public AutoResizeFontHelperV2 _helper;
  /**
   * Created lazily, so overrides reached while the TextView constructor is still running still
   * find a helper.
   */
  private AutoResizeFontHelperV2 getHelper()
  {
    if (_helper == null)
    {
      _helper = new AutoResizeFontHelperV2(this);
    }
    return _helper;
  }
  //コンストラクタ
  public TextViewAutoResizeFontV2(Context context)
  {
    super(context);
    // Captures the size set from attributes as the baseline once construction is done.
    getHelper().constructAfter();
  }
  public TextViewAutoResizeFontV2(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    getHelper().constructAfter();
  }


  /**
   * スーパークラスメソッドのオーバーライド
   */
  //レイアウトを変更した後に呼ばれる
  @Override
  public void onLayout (boolean changed, int left, int top, int right, int bottom)
  {
    super.onLayout(changed, left, top, right, bottom);
    getHelper().onLayoutAfter(changed, left, top, right, bottom);
  }
  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // When the height is not exact, the helper has already shrunk the font, so the view is
    // measured again with the new size.
    if ( getHelper().onMeasureBody(widthMeasureSpec, heightMeasureSpec) )
    {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }
  // テキストが変更された後に呼ばれる
  @Override
  public void onTextChanged (CharSequence text, int start, int lengthBefore, int lengthAfter)
  {
    super.onTextChanged(text, start, lengthBefore, lengthAfter);
    getHelper().onTextChangedAfter(text, start, lengthBefore, lengthAfter);
  }
  // テキストのサイズを変更した場合
  @Override
  public void setTextSize(int unit, float size)
  {
    // Records the requested size as the new baseline before applying it.
    getHelper().setTextSizeBefore(unit, size);
    super.setTextSize(unit, size);
  }


  /**
   * Adapter I/F メソッドの実装と
   * ヘルパーへ渡す際に必要なメソッドのオーバーライド
   */
  @Override
  public TextView getTextView() { return this; }
  @Override
  public void setTextSizeSuper(int unit, float size) { super.setTextSize(unit, size); }
}
