/*
 * Builds a 45dp title bar in code as a RelativeLayout with four horizontal slots: a 60dp back slot
 * at the left, a left slot after it, a right slot at the right edge, and a middle slot stretched
 * between the left and right slots for the title. The constructors store the title, title view,
 * back flag, listener and right-title string, and then init() creates the children from those
 * fields. Back clicks go to the OnTopBarEventListener when one is set; otherwise they finish the
 * hosting activity or step it back. The right-title string picks the right slot's content: a share
 * icon that calls share() with the static share fields of BrowserFragment, a text label that opens
 * a city-specific help page, or a hidden slot.
 */
package com.drarolia.metroshare.express.core.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.MainActivity;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.activity.BrowserActivity;
import com.drarolia.metroshare.common.AppTools;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.entity.po.SysParam;
import com.drarolia.metroshare.express.core.ExpressActivity;
import com.drarolia.metroshare.express.utils.UnitsUtils;
import com.drarolia.metroshare.fragment.BrowserFragment;

public class TopBar extends RelativeLayout {

    /**
     * With only a context, title, titleView and rigthTitle stay null, so init() leaves the middle
     * and right slots empty and hides the back button.
     */
    public TopBar(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Children get these fixed ids so the RIGHT_OF and LEFT_OF rules in init() can point at
     * sibling slots. The values must stay distinct among the bar's children.
     */
    private static final int ID_BACK_LAYOUT = 9999;
    private static final int ID_LEFT_LAYOUT = 10000;
    private static final int ID_MIDDLE_LAYOUT = 10001;
    private static final int ID_RIGHT_LAYOUT = 10002;
    private static final int ID_BORDER = 10003;
    /**
     * Every field is assigned before init() runs because init() reads them. Field initializers run
     * before this body, so the defaults for showBackward and the listener do not overwrite these
     * values.
     */
    public TopBar(Context context,String title,View titleView,boolean showBackward,OnTopBarEventListener topBarEventListener, String rigthTitle) {
        super(context);
        this.context = context;
        this.title = title;
        this.titleView = titleView;
        this.showBackward = showBackward;
        this.topBarEventListener = topBarEventListener;
        this.rigthTitle = rigthTitle;
        init();
    }
    /**
     * Passes a null title view and a null listener, so back clicks use the default finish
     * behaviour.
     */
    public TopBar(Context context,String title,boolean showBackward, String rigthTitle){
        this(context,title, null,showBackward, null, rigthTitle);
    }
    public TopBar(Context context,String title,View titleView,boolean showBackward, String rigthTitle){
        this(context,title,titleView,showBackward, null, rigthTitle);
    }
    /**
     * Holds the view currently in the middle slot. setTitle reuses it only when it is a TextView.
     */
    protected View titleView;
    protected String title;
    protected boolean showBackward = false;
    /**
     * Chooses the right slot's mode in init(): "share", "gomain", or any other text as a label.
     * The back handlers and the right-slot click handlers also test it.
     */
    protected String rigthTitle;
    private Context context;


    protected LinearLayout leftLayout;
    protected LinearLayout middleLayout;
    protected LinearLayout rightLayout;


    protected View border;


    protected LinearLayout backLayout;
    protected ImageButton backButton;
    /**
     * At most one of these is created, in init(): the image for "share" and the text label for
     * other titles. Both stay null for "gomain" and for a null title.
     */
    public ImageView rightButtonImage;
    public TextView rightButton;

    protected OnTopBarEventListener topBarEventListener = null;

    /**
     * The steps must run in this order. The middle slot's rules refer to the left and right slot
     * ids. setTitle and setTitleView call middleLayout.removeAllViews, so middleLayout has to
     * exist before the title is set. setBackButtonAction needs backButton to exist.
     */
    private void init(){
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                UnitsUtils.dip2px(context, 45))
        );
        setGravity(Gravity.CENTER);
        setPadding(0, 0, 0, 0);
        setBackgroundColor(getResources().getColor(R.color.blue_5777e3));
        border = new View(context);
        // A 50% opaque dark grey line, 1px high, aligned to the bottom of the bar by the rule
        // below.
        border.setBackgroundColor(Color.argb(127, 54, 54, 54));
        border.setId(ID_BORDER);
        RelativeLayout.LayoutParams borderLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                1);
        borderLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        border.setLayoutParams(borderLP);

        backLayout = new LinearLayout(context);
        backLayout.setOrientation(LinearLayout.HORIZONTAL);
        backLayout.setBackgroundColor(Color.argb(0, 255, 255, 255));
        backLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The 60dp-wide slot gives a larger tap area than the 12dp icon, and a click listener is
        // attached to it as well.
        RelativeLayout.LayoutParams backLayoutLP = new RelativeLayout.LayoutParams(
                UnitsUtils.dip2px(context, 60),
                RelativeLayout.LayoutParams.MATCH_PARENT);
        backLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        backLayoutLP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        backLayout.setPadding(UnitsUtils.dip2px(context, 10), 0, 0, 0);
        backLayout.setLayoutParams(backLayoutLP);
        backLayout.setId(ID_BACK_LAYOUT);
        this.addView(backLayout);




        leftLayout = new LinearLayout(context);
        leftLayout.setOrientation(LinearLayout.HORIZONTAL);
        leftLayout.setBackgroundColor(Color.argb(0, 255, 255, 255));
        leftLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        int padding5px = UnitsUtils.dip2px(context, 5);
        leftLayout.setPadding(padding5px, 0, 0, 0);
        RelativeLayout.LayoutParams leftLayoutLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        leftLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        // Along with ALIGN_PARENT_LEFT, this places the left slot directly after the 60dp back
        // slot.
        leftLayoutLP.addRule(RelativeLayout.RIGHT_OF, ID_BACK_LAYOUT);
        leftLayoutLP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        leftLayout.setLayoutParams(leftLayoutLP);
        leftLayout.setId(ID_LEFT_LAYOUT);
        this.addView(leftLayout);

        rightLayout = new LinearLayout(context);
        rightLayout.setOrientation(LinearLayout.HORIZONTAL);
        rightLayout.setBackgroundColor(Color.argb(0, 255, 255, 255));
        rightLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        rightLayout.setPadding(0, 0,  UnitsUtils.dip2px(context, 10), 0);
        RelativeLayout.LayoutParams rightLayoutLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rightLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rightLayoutLP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        rightLayout.setLayoutParams(rightLayoutLP);
        rightLayout.setId(ID_RIGHT_LAYOUT);
        this.addView(rightLayout);

        middleLayout = new LinearLayout(context);
        middleLayout.setOrientation(LinearLayout.HORIZONTAL);
        middleLayout.setBackgroundColor(Color.argb(0, 255, 255, 255));
        middleLayout.setGravity(Gravity.CENTER);
        middleLayout.setPadding(padding5px, 0, padding5px, 0);
        // The width is MATCH_PARENT, but the RIGHT_OF and LEFT_OF rules bound it between the left
        // and right slots, so the title is centred in whatever space those slots leave.
        RelativeLayout.LayoutParams middleLayoutLP = null;
        middleLayoutLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        middleLayoutLP.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        middleLayoutLP.addRule(RelativeLayout.RIGHT_OF, ID_LEFT_LAYOUT);
        middleLayoutLP.addRule(RelativeLayout.LEFT_OF, ID_RIGHT_LAYOUT);
        middleLayout.setId(ID_MIDDLE_LAYOUT);
        middleLayout.setLayoutParams(middleLayoutLP);
        this.addView(middleLayout);

        // A title view given to the constructor takes precedence over the title string.
        if(titleView!=null){
            setTitleView(titleView);
        }else if(title != null){
            setTitle(title);
        }

        backButton = new ImageButton(context);
        backButton.setBackgroundColor(Color.argb(0, 255, 255, 255));
        backButton.setImageResource(R.drawable.btn_arrow_return_w);
        backButton.setContentDescription("返回");
        // adjustViewBounds keeps the icon's aspect ratio when it is scaled to the 12dp width set
        // below.
        backButton.setAdjustViewBounds(true);
        RelativeLayout.LayoutParams backButtonLP = new RelativeLayout.LayoutParams(
                UnitsUtils.dip2px(context,12),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        backButtonLP.setMargins(UnitsUtils.dip2px(context,10), 0, 0, 0);
        backButton.setLayoutParams(backButtonLP);
        // A back button hidden here gets no click handlers from setBackButtonAction, because that
        // method only binds while the button is visible. A later setShowBackward(true) binds them.
        if(showBackward){
            backButton.setVisibility(VISIBLE);
        }else{
            backButton.setVisibility(GONE);
        }
        backLayout.addView(backButton);
        setBackButtonAction(topBarEventListener);

        // For example, "share" adds a 27dp share icon. "gomain" hides the whole right slot and
        // makes back clicks open MainActivity. Any other non-null text becomes a label only when
        // SysParam's map has a "help_url" entry; otherwise the right slot stays empty.
        if (rigthTitle != null) {
            if (rigthTitle.equals("share")) {
                rightButtonImage = new ImageView(context);
                rightButtonImage.setLayoutParams(new ViewGroup.LayoutParams(AppTools.dip2px(context,27), AppTools.dip2px(context,27)));
                rightButtonImage.setImageResource(R.drawable.icon_details_share_w);
                rightButtonImage.setContentDescription("分享");
                rightLayout.addView(rightButtonImage);
                setRightButtonAction();
            } else if (rigthTitle.equals("gomain")){
                rightLayout.setVisibility(View.GONE);
            }else if (SysParam.getSysmap() != null && SysParam.getSysmap().get("help_url") != null) {
                rightButton = new TextView(context);
                rightButton.setText(rigthTitle);
                rightButton.setTextColor(Color.parseColor("#10f9b7"));
                rightLayout.addView(rightButton);
                setRightButtonAction();
            }
        }

    }

    /**
     * Binds the same handler to both the back slot and the icon, and each call replaces the
     * earlier handlers. It is called from init, setOnTopBarEventListener and setShowBackward. When
     * the button is not visible, it leaves any existing handlers unchanged.
     */
    private void setBackButtonAction(final OnTopBarEventListener topBarListener){
            if(backButton != null && backButton.getVisibility() == View.VISIBLE){
                backLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A listener replaces the default behaviour completely, including the
                        // "gomain" handling.
                        if(topBarListener != null){
                            topBarListener.onBackAction(view);
                        }else{

                            // In "gomain" mode, MainActivity is started and the current activity
                            // is still finished or stepped back below.
                            if (rigthTitle != null && rigthTitle.equals("gomain")) {
                                BrowserFragment.sharetitle = "";
                                Intent intent = new Intent(context, MainActivity.class);
                                context.startActivity(intent);
                            }
                            // FragmentActivity is tested first, so ExpressActivity.back() runs
                            // only for a context that is not a FragmentActivity. A context that is
                            // not an Activity gets no finish call.
                            if(context instanceof  FragmentActivity){
                                FragmentActivity activity = (FragmentActivity)context;
                                activity.finish();
                            }else if(context instanceof  ExpressActivity){
                                ExpressActivity activity = (ExpressActivity)context;
                                activity.back();
                            }else if(context instanceof  Activity){
                                ((Activity)context).finish();
                            }
                        }
                    }
                });
                // Repeats the back-slot handler for clicks that land on the icon itself.
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(topBarListener != null){
                            topBarListener.onBackAction(view);
                        }else{
                            if (rigthTitle != null && rigthTitle.equals("gomain")) {
                                BrowserFragment.sharetitle = "";
                                Intent intent = new Intent(context, MainActivity.class);
                                context.startActivity(intent);
                            }
                            if(context instanceof  FragmentActivity){
                                FragmentActivity activity = (FragmentActivity)context;
                                activity.finish();
                            }else if(context instanceof  ExpressActivity){
                                ExpressActivity activity = (ExpressActivity)context;
                                activity.back();
                            }else if(context instanceof  Activity){
                                ((Activity)context).finish();
                            }
                        }
                    }
                });
            }
    }

    /**
     * The text label is checked before the image. init() creates at most one of them, so only one
     * listener is ever attached.
     */
    private void setRightButtonAction(){
        if(rightButton != null){
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Only the label "反馈" does anything. A label with any other text is clickable
                    // but does nothing. With that label, the URL comes from the key "help_url_"
                    // plus SystemConfig.CITYCODE, and a missing entry means no page opens.
                    if (rigthTitle.equals("反馈")) {
                        if (SysParam.getSysmap() != null && SysParam.getSysmap().get("help_url_" + SystemConfig.CITYCODE) != null) {
                            String url = SysParam.getSysmap().get("help_url_" + SystemConfig.CITYCODE);
                            Intent intent = new Intent(context, BrowserActivity.class);
                            // sharetitle is cleared before the browser opens, just as the "gomain"
                            // back path clears it.
                            BrowserFragment.sharetitle = "";//清空





                            // BrowserActivity receives the label text and the URL as the "title"
                            // and "url" extras.
                            intent.putExtra("title", rigthTitle);
                            intent.putExtra("url", url);
                            context.startActivity(intent);
                        }
                    }
                }
            });
        }else if(rightButtonImage != null){
            rightButtonImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //分享文本
                    if (rigthTitle.equals("share")) {
                        share();
                    }
                }
            });
        }
    }
    /**
     * Shares whatever title, link and text were last stored in BrowserFragment's static fields,
     * and passes two empty strings for the last two arguments.
     */
    public void share()
    {
        Waiter.showShare(  context,BrowserFragment.sharetitle, BrowserFragment.sharelinkurl, BrowserFragment.sharetext,
                "","");//分享内容

    }
    /**
     * Rebinding takes effect only if the back button is visible at this moment. If it is not, the
     * new listener is used once setShowBackward(true) rebinds the handlers.
     */
    public void setOnTopBarEventListener(OnTopBarEventListener topBarEventListener){
        this.topBarEventListener = topBarEventListener;
        setBackButtonAction(topBarEventListener);
    }

    /**
     * A null title is stored but leaves the displayed view as it is. When the current title view
     * is not a TextView, a new white, single-line, 17sp TextView that ellipsizes at the end
     * replaces it through setTitleView.
     */
    public void setTitle(String title) {
        this.title = title;
        if(title != null){
            if(titleView != null && titleView instanceof TextView){
                ((TextView)titleView).setText(title);
            }else{
                TextView titleTV = new TextView(context);
                titleTV.setText(title);
                titleTV.setTextColor(Color.parseColor("#ffffff"));
                titleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                titleTV.setGravity(Gravity.CENTER);
                titleTV.setSingleLine(true);
                titleTV.setPadding(UnitsUtils.dip2px(context, 10),
                        0,
                        UnitsUtils.dip2px(context, 10),
                        0);
                titleTV.setEllipsize(TextUtils.TruncateAt.END);
                LinearLayout.LayoutParams titleTVLP = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                titleTV.setLayoutParams(titleTVLP);
                setTitleView(titleTV);
            }
        }
    }


    /**
     * Does nothing when the title view is not a TextView, for example when a custom view was set.
     */
    public void setTitleTextSize(float size){
        if(titleView != null && titleView instanceof TextView){
            ((TextView)titleView).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    /**
     * Clears the middle slot first, so passing null removes the title. The view is added with
     * wrap-content width and match-parent height.
     */
    public void setTitleView(View titleView) {
        this.titleView = titleView;
        middleLayout.removeAllViews();
        if(titleView != null){
                LinearLayout.LayoutParams titleViewLP = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                middleLayout.addView(titleView, titleViewLP);
        }
    }
    /**
     * Same as the method above, but the caller's layout params are used as given.
     */
    public void setTitleView(View titleView,LinearLayout.LayoutParams params){
        this.titleView = titleView;
        middleLayout.removeAllViews();
        if(titleView != null){
            middleLayout.addView(titleView, params);
        }
    }


    /**
     * Showing the button rebinds the back handlers with the current listener. Hiding it only hides
     * the icon, and the back slot keeps any handler it already had.
     */
    public void setShowBackward(boolean show){
        showBackward = show;
        if(show){
            backButton.setVisibility(VISIBLE);
            setBackButtonAction(topBarEventListener);
        }else{
            backButton.setVisibility(GONE);
        }
    }
    /**
     * Only changes the icon; the 12dp width and click handlers stay as they are.
     */
    public void setBackButtonImageResource(int resId){
        backButton.setImageResource(resId);
    }

    public void setBackButtonImageBitmap(Bitmap bitmap){
        backButton.setImageBitmap(bitmap);
    }

    public void setBackButtonDrawable(Drawable drawable){
        backButton.setImageDrawable(drawable);
    }
    /**
     * onBackAction receives the clicked view, which is either the back slot or the icon.
     */
    public interface OnTopBarEventListener {
        void onBackAction(View view);
    }

}
