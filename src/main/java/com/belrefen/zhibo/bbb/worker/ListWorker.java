/*
 * onDoing runs the whole visit on the worker's thread. It connects with the member info, polls
 * every 31 ms until the connection is up or the listener is closed, and validates the token. It
 * then polls again until the listener is closed, closes the connection and sends its end events.
 * Meanwhile the connection hands room messages to onMessageFromServer, which updates LiveState and
 * the whiteboard. disconnect, from any thread, ends both loops.
 */
package com.belrefen.zhibo.bbb.worker;

import android.text.TextUtils;

import com.belrefen.util.task.TaskCallback;
import com.belrefen.zhibo.bbb.session.BaseSession;
import com.belrefen.zhibo.bbb.session.ConnectionListener;
import com.belrefen.zhibo.bbb.state.LiveState;
import com.belrefen.zhibo.bbb.state.Whiteboard;
import com.quanoria.uv.Responder;
import com.quanoria.uv.client.NetConnection;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The live room's session: connects to the room with the member info, validates its token, then
 * follows the room's messages (the connection calls {@link #onMessageFromServer}) and keeps the
 * state up to date, telling the controller: 66 joined (16 too when the room has a stream),
 * 33 / 19 / 34 slide shown, shared or turned, 36 cursor moved, 35 whiteboard cleared, 38 strokes
 * changed, 65 chat lines added, and at the end 67 when the room closed the connection, then 17.
 */
public final class ListWorker extends BaseSession {

    /**
     * Only messages named here are handled; the list is also stored in the inherited commands
     * field.
     */
    private static final String[] COMMANDS = {"joinMeetingReply", "getPresentationInfoReply",
            "sharePresentationCallback", "goToSlideCallback", "PresentationCursorUpdateCommand",
            "ChatReceivePublicMessageCommand", "ChatRequestMessageHistoryReply",
            "WhiteboardNewAnnotationCommand", "WhiteboardClearCommand", "WhiteboardUndoCommand",
            "WhiteboardRequestAnnotationHistoryReply"};

    /**
     * Written by disconnect on another thread and read by the worker thread after its loop.
     */
    private volatile boolean leaving;
    /**
     * Kept from the last presentation reply, so a page turn can rebuild the whiteboard id.
     */
    private String presentationId;

    public ListWorker(TaskCallback cb, LiveState st) {
        super(cb, (short) 82);
        state = st;
        commands = COMMANDS;
    }

    @Override
    protected void onDoing() {
        leaving = false;
        listener = new ConnectionListener(this);
        connection = new NetConnection();
        connection.addEventListener(listener);
        connection.client(this);
        // Member info by INFO_KEYS index: 0 full name, 8 role, 9 room, 7 voice bridge, 4 external
        // user id and 5 internal user id.
        connection.connect(state.getServerUrl(), state.param(0), state.param(8), state.param(9),
                state.param(7), false, state.param(4), state.param(5), false, true);

        // Ends as soon as the connection reports connected or the listener is marked closed.
        while (!connection.connected() && !listener.closed) {
            pause();
        }
        if (!listener.closed) {
            Map<String, Object> token = new LinkedHashMap<String, Object>();
            token.put("userId", state.param(5));
            token.put("authToken", state.param(10));
            connection.call("validateToken", new Responder() {
                @Override
                public void onResult(Object result) {
                    // Only a Map whose valid entry is Boolean.TRUE counts; any other result, such
                    // as the string "true", ends the visit.
                    if (result instanceof Map && Boolean.TRUE.equals(((Map<?, ?>) result).get("valid"))) {
                        // Presentation info and chat history are requested only after a valid
                        // token.
                        call("presentation.getPresentationInfo", null);
                        call("chat.requestMessageHistory", null);
                    } else {
                        disconnect();
                    }
                }

                @Override
                public void onStatus(Map<String, Object> status) {
                    disconnect();
                }
            }, token);
        }
        // Keeps the thread alive while the connection delivers messages; only a closed listener
        // ends it.
        while (!listener.closed) {
            pause();
        }

        connection.close();
        connection = null;
        // Event 67 is sent only when the close did not come from disconnect.
        if (!leaving) {
            sendEvent((short) 67);
        }
        listener = null;
        sendEvent((short) 17);
    }

    @Override
    public void disconnect() {
        // Set before the listener is closed, so the worker sees it once its loop ends.
        leaving = true;
        if (listener != null) {
            listener.markClosed();
        }
    }

    /** Sends a chat message (its fields as the room's public chat takes them). */
    @Override
    public void sendMessage(Object content) {
        call("chat.sendPublicMessage", content);
    }

    /** Called by the connection for each message of the room. */
    public void onMessageFromServer(String name, Map<String, Object> message) {
        if (!Arrays.asList(commands).contains(name) || message == null) {
            return;
        }
        // Read once; null until a presentation reply opens a board.
        Whiteboard board = state.whiteboard;
        if ("joinMeetingReply".equals(name)) {
            Map<?, ?> meeting = map(message.get("meeting"));
            state.streamUrl = text(meeting.get("streamUrl"));
            sendEvent((short) 66);
            if (!TextUtils.isEmpty(state.streamUrl)) {
                // The stream event follows only when the meeting named a stream URL.
                sendEvent((short) 16);
            }
        } else if ("getPresentationInfoReply".equals(name) || "sharePresentationCallback".equals(name)) {
            Map<?, ?> presentation = map(message.get("presentation"));
            presentationId = text(presentation.get("id"));
            Map<?, ?> page = map(presentation.get("currentPage"));
            // The id joins presentation id and page number: id "p1" with num 3.0 gives "p1/3",
            // because text prints whole numbers without a fraction.
            board = state.openWhiteboard(presentationId + "/" + text(page.get("num")));
            board.setSlide(text(page.get("fileKey")), (int) number(page.get("version")));
            sendEvent("getPresentationInfoReply".equals(name) ? (short) 33 : (short) 19);
            requestAnnotations(board);
        } else if ("ChatReceivePublicMessageCommand".equals(name)) {
            addChat(map(message.get("message")));
            sendEvent((short) 65);
        } else if ("ChatRequestMessageHistoryReply".equals(name)) {
            for (Object m : list(message.get("messages"))) {
                addChat(map(m));
            }
            sendEvent((short) 65);
        } else if (board != null) {
            onBoardMessage(name, message, board);
        }
    }

    private void onBoardMessage(String name, Map<String, Object> message, Whiteboard board) {
        if ("goToSlideCallback".equals(name)) {
            Map<?, ?> page = map(message.get("page"));
            // A page turn keeps the same board and changes only its id and slide.
            board.whiteboardId = presentationId + "/" + text(page.get("num"));
            board.setSlide(text(page.get("fileKey")), (int) number(page.get("version")));
            sendEvent((short) 34);
            requestAnnotations(board);
        } else if ("PresentationCursorUpdateCommand".equals(name)) {
            // Percent to fraction: an xPercent of 50 gives 0.5.
            board.cursorX = number(message.get("xPercent")) / 100f;
            board.cursorY = number(message.get("yPercent")) / 100f;
            sendEvent((short) 36);
        } else if (!TextUtils.equals(board.whiteboardId, text(message.get("whiteboardId")))) {
            return;
        } else if ("WhiteboardNewAnnotationCommand".equals(name)) {
            board.addAnnotation(map(message.get("annotation")));
            sendEvent((short) 38);
        } else if ("WhiteboardUndoCommand".equals(name)) {
            board.undo();
            sendEvent((short) 38);
        } else if ("WhiteboardClearCommand".equals(name)) {
            sendEvent((short) 35);
        } else if ("WhiteboardRequestAnnotationHistoryReply".equals(name)) {
            // The history replaces the strokes rather than adding to them.
            board.clear();
            for (Object a : list(message.get("annotations"))) {
                board.addAnnotation(map(a));
            }
            sendEvent((short) 38);
        }
    }

    private void requestAnnotations(Whiteboard board) {
        Map<String, Object> param = new LinkedHashMap<String, Object>();
        param.put("whiteboardId", board.whiteboardId);
        call("whiteboard.requestAnnotationHistory", param);
    }

    private void addChat(Map<?, ?> message) {
        String text = text(message.get("message"));
        if (!TextUtils.isEmpty(text)) {
            state.messages.add(text(message.get("fromUsername")) + "：" + text);
        }
    }

    private void call(String method, Object param) {
        // Local copy, because onDoing may clear the field on its own thread.
        NetConnection c = connection;
        if (c == null) {
            return;
        }
        // The second argument is the responder, left null; a parameter, when given, follows it.
        if (param == null) {
            c.call(method, null);
        } else {
            c.call(method, null, param);
        }
    }

    /**
     * 31 ms between polls; interruptions are swallowed, so only the listener's closed flag ends a
     * loop.
     */
    private static void pause() {
        try {
            Thread.sleep(31);
        } catch (InterruptedException e) {
            // keep polling
        }
    }

    private static Map<?, ?> map(Object value) {
        // An empty map for anything else lets chained gets return null instead of failing.
        return value instanceof Map ? (Map<?, ?>) value : new LinkedHashMap<Object, Object>();
    }

    private static List<?> list(Object value) {
        return value instanceof List ? (List<?>) value : Arrays.asList();
    }

    private static String text(Object value) {
        // Whole Doubles print without a fraction: 3.0 gives "3", 3.5 stays "3.5", and null gives
        // "".
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return value == null ? "" : String.valueOf(value);
    }

    private static float number(Object value) {
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        // Strings are parsed, so "12.5" gives 12.5; null or other text gives 0.
        try {
            return Float.parseFloat(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
