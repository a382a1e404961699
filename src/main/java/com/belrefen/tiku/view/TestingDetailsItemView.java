/*
 * Shows the detail page of one test point. It has a header with the name, a star rating and
 * counts, and a web view that loads the point's summary URL. For a non-section point it also shows
 * a list of child points. The first time a detail is shown, as recorded in LoginPrefs, a
 * left-swipe tip is inflated from a stub and the flag is stored so the tip is not inflated again.
 * Image taps in the web view and a successful status request are passed to the UI event listener
 * as numeric event codes.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrefen.common.util.AppUmengStats;
import com.belrefen.common.util.LoginPrefs;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.TestPointAdapter2;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.tiku.model.TestPoint;
import com.belrefen.tiku.request.SimpleStatusRequest;
import com.belrefen.tiku.widget.QuestionWebView;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.view.AbsRelativeLayout;

public class TestingDetailsItemView extends AbsRelativeLayout implements
        View.OnClickListener, QuestionWebView.OnWebClickListener, BackListener
{

    private final Context       context;
    private ImageView           tipImage;
    private TextView            chapterTitleView;
    private TextView            showAllView;
    private TextView            importantView;
    private TextView            chapterNameView;
    private TextView            sectionPositionView;

    private StarProgressBar             ratingBar;
    /**
     * Width in pixels of the small rating icon, found by decoding the drawable in onInit.
     */
    private int                 iconWidth;

    private QuestionWebView     webView;
    private ListView            listView;
    private ViewStub            tipsStub;

    private TestPoint           testPoint;
    /**
     * Y position of the last ACTION_DOWN, recorded in dispatchTouchEvent.
     */
    private float               lastTouchY;
    /**
     * Set from outside through setChapterName and shown only for section points.
     */
    private String              chapterName;
    private int                 totalCount;
    /**
     * onTaskBack reads it and does nothing while it is null.
     */
    private SimpleStatusRequest statusRequest;


    public TestingDetailsItemView( Context context, AttributeSet attrs ) {

        super( context, attrs );
        this.context = context;
    }


    @Override
    public void onOptionSelected2( QuestionWebView view, String actionType ) {
        
    }


    @Override
    protected void onInit() {

        ScrollView scrollLayout;
        scrollLayout = (ScrollView) findViewById( R.id.testing_detail_scrollview );
        listView = (ListView) findViewById( R.id.testing_detail_listview );
        chapterTitleView = (TextView) findViewById( R.id.testing_chapter_tittle );
        tipsStub = (ViewStub) findViewById( R.id.view_stub_tips );
        showAllView = (TextView) findViewById( R.id.testing_detail_show_all );
        importantView = (TextView) findViewById( R.id.tv_important );
        chapterNameView = (TextView) findViewById( R.id.tv_chapter_name );
        sectionPositionView = (TextView) findViewById( R.id.tv_section_position );
        ratingBar = (StarProgressBar) findViewById(R.id.testing_detail_ratingbar);
        // The padding here is a raw 2 with no density scaling.
        ratingBar.setStatPadding(2);
        ratingBar.setDrawDirection(1);
        ratingBar.setDrawId(R.drawable.icon_rating_img_small);
        // A full bitmap is decoded only to read its width.
        iconWidth = BitmapFactory.decodeResource( getResources(),R.drawable.icon_rating_img_small).getWidth();
        webView = (QuestionWebView) findViewById( R.id.testing_detail_webview );
        webView.setOnWebClickListener( this );
        setOnClickListener( this );

        // 关闭越界滚动效果
        listView.setOverScrollMode( OVER_SCROLL_NEVER );
        // 关闭越界滚动效果
        scrollLayout.setOverScrollMode( OVER_SCROLL_NEVER );

    }


    @Override
    protected void onSetData( Object data ) {

        // Null or non-TestPoint data leaves the view showing its previous content.
        if( data == null || !(data instanceof TestPoint) ){
            return;
        }

        testPoint = (TestPoint) data;

        // A stored value of 0 means the tip has not been shown. Setting 1 afterwards keeps later
        // calls from inflating the stub again, since a ViewStub can be inflated only once.
        if( LoginPrefs.getShow(context) == 0 ){
            // 当进入到考点详情时，用户页面左滑的提示 需要显示
            tipsStub.inflate();
            // The tip image exists only in the inflated layout, so it is looked up after inflate.
            tipImage = (ImageView) findViewById( R.id.image_view );
            tipImage.setImageResource( R.drawable.icon_left_slide_tip );
            LoginPrefs.setShow(context, 1 );
        }
        // Builds position text such as "3/12" from the section position and the total.
        sectionPositionView.setText(testPoint.getSectionPosition()+"/"+testPoint.getAll());
        // An isSection value of 0 shows the child list and the count label. Any other value shows
        // the chapter name and the section position instead.
        if( testPoint.getIsSection() == 0 ){
            listView.setVisibility( VISIBLE );
            showAllView.setVisibility( VISIBLE );
            chapterNameView.setVisibility( GONE );
            sectionPositionView.setVisibility( GONE );
            // A total of 12 gives "高频考点：12个".
            showAllView.setText(  "高频考点"+"："+testPoint.getAll()+"个");
            importantView.setText( "重要度"  );
            chapterTitleView.setText( testPoint.getName() );
            ratingBar.setNumStars(testPoint.getRank());
            applyPoint( testPoint );
            webView.loadUrl( testPoint.getSummaryUrl() );
            TestPointAdapter2 adapter = new TestPointAdapter2( testPoint.getChildTestPointList() );
            listView.setAdapter( adapter );
            listView.setSelector( R.color.transparent );
        }else{
            listView.setVisibility( GONE );
            showAllView.setVisibility( GONE );
            chapterNameView.setVisibility( VISIBLE );
            sectionPositionView.setVisibility( VISIBLE );
            importantView.setText( "考频"  );
            chapterTitleView.setText( testPoint.getName() );
            ratingBar.setNumStars(testPoint.getRank());
            if( testPoint != null ){
                // chapterName is whatever setChapterName last set, and null if it was never
                // called.
                chapterNameView.setText( chapterName );
                applyPoint( testPoint );
                webView.loadUrl( testPoint.getSummaryUrl() );

            }
        }
    }

    private void applyPoint( TestPoint examPoint ) {

    }


    @Override
    protected void onClose() {

    }


    @Override
    public void onImageClick( QuestionWebView view, String imgurl ) {

        if( mUIEventListener != null ){
            // Event code 140 passes the tapped image's URL.
            mUIEventListener.update( (short) 140, imgurl );
        }
    }


    @Override
    public boolean dispatchTouchEvent( MotionEvent event ) {
        switch( event.getAction() ){
            case MotionEvent.ACTION_DOWN :
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_UP :
                Math.abs( event.getY() - lastTouchY );
                break;
            case MotionEvent.ACTION_MOVE :
                break;
        }

        // Every event is still passed to super, so the children receive touches as usual.
        return super.dispatchTouchEvent( event );
    }


    @Override
    public void onClick( View v ) {
    }


    @Override
    public boolean onInterceptTouchEvent( MotionEvent ev ) {

        // Once the stub is inflated, ViewStub.setVisibility applies to the inflated view, so any
        // touch hides the tip. Before inflation it only hides the stub.
        tipsStub.setVisibility( View.GONE );
        // Delegates to super, so this method adds no interception of its own.
        return super.onInterceptTouchEvent( ev );
    }


    @Override
    public void onTaskBack( short transid ) {

        // The point is updated only for status 100, and the request's retry count is stored as the
        // point's student-know value.
        if( statusRequest != null && 100 == statusRequest.getStatus() ){
            int sk = statusRequest.getRetryCount();
            testPoint.setStudentKnow(sk);
            TikuSession.getInstance().testPointChanged = true;
            // The stats report and event 107 are sent only when a listener is set.
            if( mUIEventListener != null ){
                 AppUmengStats.reportEventWithType(getContext(),
                        "udest_total",
                        "udesk_kaodian_ask");
                mUIEventListener.update( (short) 107 );
            }

            TikuSession.getInstance().testPointChanged = true;
        }
    }


    /**
     * Must be called before onSetData for the section branch to show the name.
     */
    public void setChapterName( String name ) {

        this.chapterName = name;
    }


    public void setTotalCount( int totalCount ) {

        this.totalCount = totalCount;
    }
}
