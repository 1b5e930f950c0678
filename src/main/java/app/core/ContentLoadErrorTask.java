/*
 * Reports a failed content load. It shows a long toast with the error text and a label naming the
 * bean, then closes the owner activity's dialog.
 */
package app.core;

import android.widget.Toast;

import br.com.eltara.DeepLinkCallback;
import br.com.eltara.free.R;

import com.talranix.eltara.core.beans.IBean;
import com.talranix.eltara.core.beans.Overlay;
import com.talranix.eltara.core.beans.Sky;

public class ContentLoadErrorTask implements Runnable {

    public final DeepLinkCallback owner;
    public final IBean bean;

    public ContentLoadErrorTask(DeepLinkCallback owner, IBean bean) {
        this.owner = owner;
        this.bean = bean;
    }

    @Override
    public void run() {
        // Sky beans are labelled "Sky: " plus their name; every other bean is cast to Overlay and
        // labelled "Overlay: " plus its name.
        String logClassName = (bean instanceof Sky) ? "Sky: " + ((Sky) bean).name : "Overlay: " + ((Overlay) bean).name;
        Toast.makeText(owner.activity, owner.activity.getString(R.string.error_load_content) + " - " + logClassName, Toast.LENGTH_LONG).show();
        owner.activity.dismissDialog();
    }

}
