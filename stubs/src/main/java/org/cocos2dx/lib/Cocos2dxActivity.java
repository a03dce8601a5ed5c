// Stand-in for the Cocos2d-x engine's Cocos2dxActivity (the engine is not part of this project):
// a plain Activity whose content is a frame that holds the game view.
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    protected FrameLayout mFrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrameLayout = new FrameLayout(this);
        mFrameLayout.setBackgroundColor(Color.rgb(20, 40, 70)); // where the engine draws the game
        setContentView(mFrameLayout);
    }
}
