package com.obbemex.radio.misc;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * A Handler that holds back its messages while paused (for instance while its fragment is not
 * resumed). Messages that storeMessage accepts are kept and processed on resume; the others are
 * dropped.
 */
public abstract class PauseHandler extends Handler {

    private final List<Message> messageQueue = new ArrayList<>();

    private boolean paused;

    public final void resume() {
        paused = false;

        while (messageQueue.size() > 0) {
            final Message msg = messageQueue.remove(0);
            sendMessage(msg);
        }
    }

    public final void pause() {
        paused = true;
    }

    /**
     * Tells whether a message that arrives while paused is kept until resume.
     */
    protected abstract boolean storeMessage(Message message);

    /**
     * Handles a message while not paused.
     */
    protected abstract void processMessage(Message message);

    @Override
    public final void handleMessage(Message msg) {
        if (paused) {
            if (storeMessage(msg)) {
                Message msgCopy = new Message();
                msgCopy.copyFrom(msg);
                messageQueue.add(msgCopy);
            }
        } else {
            processMessage(msg);
        }
    }
}
