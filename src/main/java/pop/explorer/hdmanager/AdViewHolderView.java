/*
 * Holds the icon and name views of one ad tile; both are looked up once, when the holder is built,
 * and kept in package-private fields for whatever binds the tile.
 */
package pop.explorer.hdmanager;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One grid tile: the app's icon and name from adview_listitem_exit or adview_listitem_inter.
 */
public class AdViewHolderView extends RecyclerView.ViewHolder {
    ImageView appicon;
    TextView appname;

    public AdViewHolderView(View itemView) {
        super(itemView);
        appicon = itemView.findViewById(R.id.appicon);
        appname = itemView.findViewById(R.id.appname);
    }
}
