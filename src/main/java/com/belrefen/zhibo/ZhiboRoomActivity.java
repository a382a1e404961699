/*
 * onCreate takes the course from ZhiboSession and builds the views. It then creates a
 * LiveController, gives it the cache directory and this screen as uiHandler, and starts the URL
 * load. Each controller event passes through update, then onRoomEvent, which either moves the load
 * on to the info step or refreshes the status text, chat list, slide view or live indicator from
 * controller.state. Sending chat builds a public chat message from the member info, and onRelease
 * releases the controller.
 */
package com.belrefen.zhibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.account.model.User;
import com.belrefen.common.framework.BaseFragmentActivity;
import com.belrefen.common.framework.TitleBarHelper;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.belrefen.zhibo.bbb.player.PPTView;
import com.belrefen.zhibo.bbb.session.LiveController;
import com.belrefen.zhibo.bbb.state.LiveState;
import com.belrefen.zhibo.bbb.state.Whiteboard;
import com.belrefen.zhibo.model.Zhibo;
import com.belrefen.zhibo.view.LivingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's live room for the course in ZhiboSession: a LiveController joins it (join URL,
 * config, member info, then the room session), and this screen, its UI listener, shows the slide
 * with its strokes and the presenter's cursor, the chat, the stream's state, and sends chat
 * messages. The controller's events may come on any thread; they are handled on the UI thread.
 */
public final class ZhiboRoomActivity extends BaseFragmentActivity implements UIEventListener, View.OnClickListener {

    /**
     * Created only after a course is found; stays null when onCreate finishes early.
     */
    private LiveController controller;
    private PPTView pptView;
    private TextView statusText;
    private LivingIndicatorView indicator;
    private EditText input;
    private ArrayAdapter<String> chatAdapter;

    public static void start(Activity from) {
        from.startActivity(new Intent(from, ZhiboRoomActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Zhibo zhibo = ZhiboSession.getInstance().getZhibo();
        // With no course handed over there is nothing to join, so the screen closes before any
        // view is set.
        if (zhibo == null) {
            finish();
            return;
        }
        setContentView(R.layout.zb_activity_room);
        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.zb_room_titlebar);
        TitleBarHelper.addLeftButton(this, titleBar, R.drawable.back).setOnClickListener(this);
        TitleBarHelper.addTitleText(this, titleBar, zhibo.title);
        pptView = (PPTView) findViewById(R.id.zb_room_ppt);
        statusText = (TextView) findViewById(R.id.zb_room_status);
        indicator = (LivingIndicatorView) findViewById(R.id.zb_room_indicator);
        input = (EditText) findViewById(R.id.zb_room_input);
        findViewById(R.id.zb_room_send).setOnClickListener(this);
        chatAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.zb_room_chat)).setAdapter(chatAdapter);

        // A course without its own nickname takes the signed-in user's, before the controller is
        // built with it.
        if (TextUtils.isEmpty(zhibo.nickname)) {
            zhibo.nickname = User.me().getNickname();
        }
        controller = new LiveController(zhibo);
        // Set before loading starts, because LiveState.openWhiteboard hands this directory to
        // every whiteboard it makes.
        controller.state.cacheDir = getCacheDir().getPath();
        // Set before startLoadUrl, so this screen is the listener from the first step on.
        controller.uiHandler = this;
        statusText.setText(R.string.gen_txt_loading);
        controller.startLoadUrl();
    }

    @Override
    protected void onRelease() {
        // Null when onCreate finished early for lack of a course.
        if (controller != null) {
            controller.release();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.zb_room_send) {
            sendChat();
        } else {
            finish();
        }
    }

    private void sendChat() {
        String text = input.getText().toString().trim();
        // Blank input is dropped, and nothing is sent before the controller has a session; in both
        // cases the input keeps its text.
        if (text.isEmpty() || !controller.hasSession()) {
            return;
        }
        LiveState state = controller.state;
        // The sender name is the member info's full name (INFO_KEYS index 0), or the nickname when
        // the room gave none.
        String name = TextUtils.isEmpty(state.param(0)) ? state.nickname : state.param(0);
        Map<String, String> message = new HashMap<String, String>();
        message.put("chatType", "PUBLIC_CHAT");
        // Index 5 is the internal user id the room knows the user by.
        message.put("fromUserID", state.param(5));
        message.put("fromUsername", name);
        message.put("fromTime", String.valueOf(System.currentTimeMillis()));
        message.put("toUserID", "public_chat_userid");
        message.put("toUsername", "public_chat_username");
        message.put("message", text);
        controller.sendParams(message);
        if (state.isPlayback) {
            // A played-back room's session does not receive the chat: the line is shown here.
            state.messages.add(name + "：" + text);
            showChat();
        }
        input.setText("");
    }

    @Override
    public void update(final short event, Object... args) {
        // The args are not used; only the event number crosses to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An event still queued when the controller or its uiHandler is gone is dropped.
                if (controller != null && controller.uiHandler != null) {
                    onRoomEvent(event);
                }
            }
        });
    }

    private void onRoomEvent(short event) {
        // Null until a slide has been shown, so the whiteboard cases check it.
        Whiteboard board = controller.state.whiteboard;
        switch (event) {
            case 2:
                // Chains the load: this event starts the controller's member info request.
                controller.startInfoLoad();
                break;
            case 3:
            case 5:
                statusText.setText(R.string.gen_network_error);
                break;
            case 4:
                statusText.setText(R.string.gen_txt_loading);
                break;
            case 18:
                // The status shows the member info's conference name (INFO_KEYS index 1).
                statusText.setText(controller.state.param(1));
                break;
            case 9:
                showChat();
                break;
            case 10:
                if (board != null) {
                    // A new slide sets the image and then redraws its strokes; the next case
                    // redraws strokes only.
                    pptView.setSlideImage(board.getSlide().pptPath);
                    // copyStrokes gives a snapshot, so the session can keep changing the board
                    // while the view draws it.
                    pptView.setStrokes(board.copyStrokes(), true);
                }
                break;
            case 11:
                if (board != null) {
                    pptView.setStrokes(board.copyStrokes(), true);
                }
                break;
            case 13:
                if (board != null) {
                    // Cursor values are fractions of the slide.
                    pptView.setPointer(board.cursorX, board.cursorY);
                }
                break;
            case 14:
                indicator.setVisibility(View.VISIBLE);
                break;
            case 19:
                indicator.setVisibility(View.GONE);
                statusText.setText(R.string.glive_hint_timely_look_next_live);
                break;
            default:
                break;
        }
    }

    private void showChat() {
        // Rebuilds the whole list from state.messages. That list is copy-on-write, so reading it
        // here while the session appends is allowed.
        chatAdapter.clear();
        chatAdapter.addAll(controller.state.messages);
    }
}
