/*
 * A view holder that caches a text view and a content view found by resource id, and makes the
 * root focusable below API 26.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.widget.TextView;

import id.pririvan.R;

public final class ItemViewHolder extends ViewHolderBase {

    public final TextView textView;
    public final View contentView;

    public ItemViewHolder(View view) {
        super(view);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            view.setFocusable(true);
        }
        this.textView = view.findViewById(R.id.item_text);
        this.contentView = view.findViewById(R.id.item_content);
    }
}
