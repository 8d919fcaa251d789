/*
 * Stand-in for MaterialShowcaseSequence of the MaterialShowcaseView library, which no registry
 * here serves: only the members this app calls. After the configured delay each item dims the
 * screen over its target's window and shows its text with its dismiss button; a tap on that button
 * removes it and the next item follows.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence {

    private final Activity activity;
    private final List<View> targets = new ArrayList<>();
    private final List<String> contents = new ArrayList<>();
    private final List<String> dismissTexts = new ArrayList<>();
    private ShowcaseConfig config = new ShowcaseConfig();
    private int next;

    public MaterialShowcaseSequence(Activity activity) {
        this.activity = activity;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public MaterialShowcaseSequence addSequenceItem(View target, String content, String dismissText) {
        targets.add(target);
        contents.add(content);
        dismissTexts.add(dismissText);
        return this;
    }

    public void start() {
        showNext();
    }

    private void showNext() {
        if (next >= targets.size()) return;
        final int item = next++;
        final ViewGroup root = (ViewGroup) targets.get(item).getRootView();
        // Unlike the library, which draws a highlight shape around the target view, this stub
        // covers the whole window with a plain dim layer and uses the target only to find its root
        // view.
        root.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) return;
                final LinearLayout overlay = new LinearLayout(activity);
                overlay.setOrientation(LinearLayout.VERTICAL);
                overlay.setGravity(Gravity.CENTER);
                overlay.setBackgroundColor(0xCC000000);
                overlay.setClickable(true);
                TextView text = new TextView(activity);
                text.setText(contents.get(item));
                text.setTextColor(Color.WHITE);
                Button dismiss = new Button(activity);
                dismiss.setText(dismissTexts.get(item));
                dismiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        root.removeView(overlay);
                        showNext();
                    }
                });
                overlay.addView(text);
                overlay.addView(dismiss);
                root.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }, config.getDelay());
    }
}
