// Stand-in for the FinestWebView library (com.thefinestartist.finestwebview): opens a plain WebView screen.
package com.thefinestartist.finestwebview;

import android.app.Activity;
import android.content.Intent;

public class FinestWebView {
    public static class Builder {
        private final Activity mActivity;
        private String mTitle;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder titleDefault(String title) {
            mTitle = title;
            return this;
        }

        public void show(String url) {
            mActivity.startActivity(new Intent(mActivity, FinestWebViewActivity.class)
                    .putExtra("title", mTitle).putExtra("url", url));
        }
    }
}
