// Stand-in for the maker's ad library (not served by any registry): an ad service that shows no ad and grants no reward.
package com.feisukj.ad.manager;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public class AdController {
    public void show() {
    }

    public void showFullVideo(String key, Dialog loadingDialog) {
        loadingDialog.dismiss();
    }

    public static class Builder {
        public Builder(Activity activity, String page) {
        }

        public Builder setContainer(View container) {
            return this;
        }

        public Builder setContainerSmall(View container) {
            return this;
        }

        public AdController create() {
            return new AdController();
        }
    }
}
