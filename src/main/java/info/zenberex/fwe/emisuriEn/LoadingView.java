/*
 * An ImageView with the two-argument constructor that layout inflation uses, so it can be declared
 * in layout XML.
 */
package info.zenberex.fwe.emisuriEn;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

//ローディングアニメーション表示用ビュー
public class LoadingView extends ImageView {

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
