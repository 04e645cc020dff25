/*
 * Runs the game on its own thread. The constructor starts the thread, which waits until showNotify
 * marks the canvas started, then loops calling update, the optional task and render into the
 * off-screen buffer, and flushes each frame. Pause and resume arrive through postEvent as a single
 * pending event, which the loop turns into handleEvent calls, waiting 750 ms after a resume before
 * going on. Key callbacks fill one byte per local key ID under keyLock, and swapKeyState publishes
 * them to the array that wasKeyPressed and wasKeyReleased read. Static helpers cover byte-buffer
 * reading and writing, decimal formatting, record-store persistence and thin drawing wrappers.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * 游戏画布基类，包含游戏循环。
 *
 * <p>扩展MIDP GameCanvas，在单独的线程中运行游戏循环，
 * 并控制帧间隔。</p>
 *
 * <p>子类需实现update()和render()。</p>
 */
public abstract class GameCanvasBase extends GameCanvas implements Runnable {

    // /////////////////////////////////////////////////////////////////////////
    // 事件处理
    // /////////////////////////////////////////////////////////////////////////
    /**
     * 游戏循环启动时发送
     */
    public static final int EVENT_INIT = 0;
    /**
     * 画布被隐藏（暂停）
     */
    public static final int EVENT_BACKGROUND = 1;
    /**
     * 画布重新显示（恢复）
     */
    public static final int EVENT_FOREGROUND = 2;
    /**
     * 退出事件,应用将终止
     */
    public static final int EVENT_QUIT = 3;
    /**
     * 恢复处理完成后发送
     */
    public static final int EVENT_RESUMED = 5;

    /**
     * Values of the static state field: the loop runs while it is not STATE_QUIT, and postEvent
     * drops every event once it is.
     */
    private static final byte STATE_INIT = 0;
    private static final byte STATE_RUNNING = 3;
    private static final byte STATE_QUIT = 4;

    /**
     * 重新显示后到处理恢复事件之前的等待时间（毫秒）
     */
    private static final int RESUME_DELAY = 750;

    /**
     * 实际屏幕尺寸
     */
    private static final int REAL_WIDTH = 240;
    private static final int REAL_HEIGHT = 320;

    /**
     * Masks that split a font spec byte into the face, style and size arguments of Font.getFont.
     */
    private static final int FONT_FACE_MASK = 0x60;
    private static final int FONT_STYLE_MASK = 0x07;
    private static final int FONT_SIZE_MASK = 0x18;

    /** 按键事件计数位 */
    private static final byte KEYSTATE_COUNT = 0x3f;
    /** 按键按住位 */
    private static final byte KEYSTATE_HELD = 0x40;
    /** 按键已释放位 */
    private static final byte KEYSTATE_RELEASED = (byte) 0x80;

    /**
     * Static, so each new instance replaces the shared thread, state and started flag. thread also
     * serves as the lock for pendingEvent and is set to null on quit.
     */
    private static Thread thread;

    private static volatile byte state;

    private static volatile boolean started;

    /**
     * Time of the previous frame, used by run to measure elapsed time for pacing.
     */
    private long lastTime;

    private MIDlet midlet;

    Task task;

    /**
     * Shared buffers and cursors for the static read and write helpers. No bounds are checked, so
     * going past the end throws ArrayIndexOutOfBoundsException.
     */
    public static byte[] dataBuffer;
    public static byte[] outBuffer;
    public static int readPos;
    public static int writePos;

    private boolean settingsInitialized;
    /**
     * Set when the vibration setting is first initialized or when it changes.
     */
    boolean dirty;
    private boolean vibrateOn;

    private FontHolder fontCache;

    /**
     * Guards both key arrays, because key callbacks run on the platform's event thread while the
     * game thread swaps and clears them.
     */
    private Object keyLock = new Object();

    // 索引为本地键ID，值为MIDP键代码
    private static final int[] keyMap = new int[64];

    /** MIDP键盘状态数组 */
    private byte[] keyState = new byte[64];
    /** 上次的MIDP键盘状态数组 */
    private byte[] prevKeyState = new byte[64];

    /**
     * 最小目标两帧之间的时间（毫秒）
     */
    private int minDelay;
    /**
     * 最大目标两帧之间的时间（毫秒）
     */
    private int maxDelay;
    /**
     * Set by requestRepaint and on every hidden pass. The next shown frame clears it, zeroes lag
     * and skips pacing.
     */
    private boolean repaintRequested;
    /**
     * 累积的帧时间偏差（毫秒）
     */
    private int lag;
    private int delay;
    private int targetDelay;

    // /////////////////////////////////////////////////////////////////////////
    // 屏幕设置
    // /////////////////////////////////////////////////////////////////////////
    /**
     * 虚拟屏幕宽度
     */
    private int screenWidth;
    /**
     * 虚拟屏幕高度
     */
    private int screenHeight;
    /**
     * 由于小屏幕,在X中移动的内容
     */
    private int offsetX;
    /**
     * 由于小屏幕,在Y中移动的内容
     */
    private int offsetY;

    /**
     * False until run calls initScreen. The constructor also calls initScreen but then clears this
     * flag, so run repeats the setup once.
     */
    private boolean initialized;

    /**
     * Holds the latest EVENT_BACKGROUND or EVENT_FOREGROUND waiting for the game thread, or -1.
     * eventTime is when it was posted, and lastEvent is the last one handled.
     */
    private volatile int pendingEvent;
    private volatile boolean redrawAll;
    private volatile boolean needsRedraw;
    private volatile long eventTime;
    private int lastEvent;

    static {
        // Unassigned slots stay 0, which setKeyState rejects, so they never match. Slots 16 to 25
        // map to the digit keys 0 to 9.
        keyMap[1] = -1;
        keyMap[2] = -3;
        keyMap[3] = Canvas.KEY_POUND;
        keyMap[5] = -4;
        keyMap[6] = -2;
        keyMap[8] = -5;
        keyMap[9] = -10;
        keyMap[10] = Canvas.KEY_STAR;
        keyMap[15] = -8;
        for (int i = 0; i < 10; i++) {
            keyMap[i + 16] = Canvas.KEY_NUM0 + i;
        }
        keyMap[27] = -6;
        keyMap[29] = -7;
    }

    /**
     * 绘制一帧。
     * @param g Graphics对象
     */
    public abstract void render(Graphics g);

    /**
     * 每帧更新游戏逻辑。
     */
    public abstract void update();

    /**
     * Non-positive waits do nothing, and waits of 50 ms or more yield first. An interrupt ends the
     * sleep early without error.
     */
    private static void sleepMs(int millis) {
        if (millis > 0) {
            if (millis >= 50) {
                Thread.yield();
            }

            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Writes 1 for true and 0 for false at writePos.
     */
    public static void writeBoolean(boolean value) {
        writeByte((byte) (value ? 1 : 0));
    }

    public static void writeByte(byte value) {
        outBuffer[writePos] = value;
        writePos++;
    }

    /**
     * Any non-zero byte reads as true.
     */
    public static boolean readBoolean() {
        return readByte() != 0;
    }

    public static byte readByte() {
        return dataBuffer[readPos++];
    }

    /**
     * 将整数的十进制表示追加到缓冲区末尾。
     */
    public static void appendNumber(StringBuffer sb, int value) {
        // Digits are produced lowest first, and each is inserted at pos ahead of the one before,
        // so they end up in order after anything already in sb.
        int pos = sb.length();
        int padding = 0;
        int n = value;
        if (n < 0) {
            n = -n;
            sb.insert(pos, '-');
            pos++;
        }
        // Large values use StringBuffer.insert directly. The multiply-shift below is exact below
        // 65536, where n * 52429 still fits in 32 bits read unsigned by >>>.
        if (n >= 65536) {
            sb.insert(pos, n);
            return;
        }
        int quotient;
        do {
            // n / 10
            quotient = n * 52429 >>> 19;
            // (quotient << 3) + (quotient << 1) is quotient * 10, so the remainder plus 48 is the
            // ASCII digit.
            sb.insert(pos, (char) (n - ((quotient << 3) + (quotient << 1)) + 48));
            padding--;
            n = quotient;
        } while (quotient != 0);
        while (padding > 0) {
            padding--;
            sb.insert(pos, '0');
        }
    }

    /**
     * 读取以id命名的记录存储中的全部数据。
     * @return 数据，失败时返回null
     */
    public static byte[] loadRecord(int id) {
        RecordStore store = null;
        byte[] data;
        try {
            // The store is named by the decimal id and opened without creating it, so a missing
            // store throws and the method returns null.
            store = RecordStore.openRecordStore(String.valueOf(id), false);
            if (store != null) {
                int count = store.getNumRecords();
                int size = 0;
                // Record IDs are read from 1 to count and joined in that order. A store with no
                // records gives an empty array, not null.
                for (int i = 1; i <= count; i++) {
                    size += store.getRecordSize(i);
                }
                data = new byte[size];
                int offset = 0;
                for (int i = 1; i <= count; i++) {
                    // getRecord returns the number of bytes copied, which moves the write offset
                    // forward.
                    offset += store.getRecord(i, data, offset);
                }
            } else {
                data = null;
            }
        } catch (Throwable t) {
            data = null;
        }
        // The store is closed after both success and failure, and close errors are ignored.
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Throwable t) {
            }
        }
        return data;
    }

    /**
     * 以4096字节为一块写入记录存储，先删除旧的存储。
     * @return 成功时返回true
     */
    public static boolean saveRecord(int id, byte[] data) {
        String name = String.valueOf(id);
        RecordStore store = null;
        boolean ok = true;
        try {
            // Any store with this name is deleted first, so new data never mixes with old records.
            // Null data only deletes and returns true.
            String[] names = RecordStore.listRecordStores();
            if (names != null) {
                for (int i = 0; i < names.length; i++) {
                    if (name.equals(names[i])) {
                        RecordStore.deleteRecordStore(name);
                        break;
                    }
                }
            }
            if (data != null) {
                store = RecordStore.openRecordStore(name, true);
                // Ceiling division: 10000 bytes gives 3 records of 4096, 4096 and 1808 bytes. An
                // empty array creates the store with no records.
                int chunks = (data.length + 4096 - 1) / 4096;
                int offset = 0;
                for (int i = 1; i <= chunks; i++) {
                    int length = data.length - offset;
                    if (length > 4096) {
                        length = 4096;
                    }
                    store.addRecord(data, offset, length);
                    offset += length;
                }
            }
        } catch (Throwable t) {
            // Any failure, including one during deletion, returns false.
            ok = false;
        }
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Throwable t) {
            }
        }
        return ok;
    }

    /**
     * Synchronized lazy default: the first call turns vibration on and marks the settings dirty,
     * and later calls change nothing.
     */
    final synchronized void initSettings() {
        if (!settingsInitialized) {
            settingsInitialized = true;
            dirty = true;
            vibrateOn = true;
        }
    }

    /**
     * 获取或更新震动打开状态
     * @return 震动是否打开
     */
    boolean isVibrationEnabled() {
        initSettings();
        return vibrateOn;
    }

    public final void setVibrationEnabled(boolean enabled) {
        // dirty is only set on an actual change.
        if (isVibrationEnabled() != enabled) {
            vibrateOn = enabled;
            dirty = true;
        }
    }

    public final void vibrate(int millis) {
        // Skipped when vibration is off, and device errors are ignored.
        if (isVibrationEnabled()) {
            try {
                Display.getDisplay(midlet).vibrate(millis);
            } catch (Throwable t) {
            }
        }
    }

    /**
     * 在Graphics对象上填充一个矩形。
     * @param g Graphics对象
     * @param y y坐标
     * @param w 宽度
     * @param h 高度
     */
    public static void fillRectangle(Graphics g, int y, int w, int h) {
        // Always fills from the left edge, at x 0.
        g.fillRect(0, y, w, h);
    }

    public static void drawArgb(Graphics g, int[] rgbData, int scanlength, int x, int y, int width, int height) {
        // Pixels are read from offset 0 with processAlpha true, so the alpha byte of each value is
        // used.
        g.drawRGB(rgbData, 0, scanlength, x, y, width, height, true);
    }

    public static void fillRoundRect(Graphics g, int x, int y, int width, int height, int arcWidth, int arcHeight) {
        g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    /**
     * 获取字体缓存
     * @return 字体缓存
     */
    private FontHolder getFontCache() {
        if (fontCache == null) {
            fontCache = new FontHolder();
        }
        return fontCache;
    }

    public final void updateFont() {
        FontHolder cache = getFontCache();

        // The width cache is cleared on every call, even when the font is already resolved.
        cache.widthCache = null;

        // state is set to 2 before the lookup, so the lookup runs at most once per FontHolder and
        // later calls only clear the width cache.
        if (cache.state != 2) {
            cache.state = 2;

            if (FontHolder.fontSpecs == null) {
                // 每个字节为 face | style | size
                FontHolder.fontSpecs = new byte[]{8, 0, 16, 9, 1, 17};
            }

            // Only the third spec byte is used, and the masks split it into face, style and size.
            byte spec = FontHolder.fontSpecs[2];

            cache.font = Font.getFont(
                    spec & FONT_FACE_MASK,
                    spec & FONT_STYLE_MASK,
                    spec & FONT_SIZE_MASK);

            if (cache.font == null) {
                int baseFace = spec & FONT_FACE_MASK;

                // 尝试其他字体
                for (int face = Font.FACE_SYSTEM;;) {
                    if (face != baseFace) {
                        cache.font = Font.getFont(
                                face,
                                spec & FONT_STYLE_MASK,
                                spec & FONT_SIZE_MASK);

                        if (cache.font != null) {
                            return;
                        }
                    }

                    face += 32;
                    if (face > Font.FACE_PROPORTIONAL) {
                        return;
                    }
                }
            }
        }
    }

    public final int getFontHeight() {
        // The height comes from FontHolder's own getHeight.
        return getFontCache().getHeight();
    }

    public static Image createImage(int[] rgba, int w, int h) {
        // processAlpha is true, so the alpha bytes of rgba are kept.
        return Image.createRGBImage(rgba, w, h, true);
    }

    public static void readImagePixels(Image image, int[] rgba, int scanlength, int x, int y, int w, int h) {
        image.getRGB(rgba, 0, scanlength, x, y, w, h);
    }

    /**
     * 交换按键缓冲区，并把按住位带入新的输入缓冲区。
     */
    public final void swapKeyState() {
        // setKeyState writes into prevKeyState between swaps. After the swap those collected
        // events are in keyState, where testKeyBits reads them.
        synchronized (keyLock) {
            byte[] tempKeyState = keyState;
            keyState = prevKeyState;
            prevKeyState = tempKeyState;
            for (int i = 0; i < 64; i++) {
                // The new input array starts with only the held bit, so setKeyState does not count
                // a key that is still down a second time. Example: one press collects 0x41; after
                // the swap keyState is 0x41 and the input byte is 0x40. A release then writes
                // 0x80, which the next swap shows to wasKeyReleased.
                prevKeyState[i] = (byte) (keyState[i] & KEYSTATE_HELD);
                // A key pressed and released within one frame, collected as 0x81, still becomes
                // 0xC1 here and reads as held for that frame.
                if ((keyState[i] & KEYSTATE_COUNT) != 0) {
                    keyState[i] |= KEYSTATE_HELD;
                }
            }
        }
    }

    /**
     * 清除当前按键状态，已按住的键标记为已释放。
     */
    public final void updateKeyStates() {
        synchronized (keyLock) {
            // Slot 0 is skipped. Held keys get a released mark in the input array, so the next
            // swap reports their release instead of losing it.
            for (int i = 1; i < 64; i++) {
                if ((keyState[i] & KEYSTATE_HELD) != 0) {
                    prevKeyState[i] = KEYSTATE_RELEASED;
                } else {
                    prevKeyState[i] = 0;
                }
                keyState[i] = 0;
            }
        }
    }

    /**
     * 检查本地键是否有按键事件。
     * @param key 本地键ID
     * @return 如果有按键事件，返回true
     */
    public final boolean wasKeyPressed(byte key) {
        return testKeyBits(key, KEYSTATE_COUNT);
    }

    /**
     * 检查本地键是否已被释放。
     * @param key 本地键ID
     * @return 如果键已释放则返回true
     */
    public final boolean wasKeyReleased(byte key) {
        return testKeyBits(key, KEYSTATE_RELEASED);
    }

    private boolean testKeyBits(byte key, byte mask) {
        int code = key;
        // Only IDs 1 to 63 are looked up. An ID of 0, a negative ID or an ID of 64 or more gives
        // false.
        if (key != 0 && code < 64 && code >= 0) {
            if (code < 0) {
                code = 63 - code;
            }
        } else {
            code = -1;
        }
        byte keys = 0;
        if (code >= 0) {
            keys = keyState[code];
        }
        return ((keys & mask) != 0);
    }

    protected void keyPressed(int key) {
        setKeyState(key, true);

        super.keyPressed(key);
    }

    protected void keyReleased(int key) {
        setKeyState(key, false);

        super.keyReleased(key);
    }

    protected void keyRepeated(int keyCode) {
        super.keyRepeated(keyCode);
    }

    private void setKeyState(int id, boolean press) {
        // Code 0 is ignored, which also keeps unassigned keyMap slots from matching.
        if (id == 0) {
            return;
        }

        synchronized (keyLock) {
            // Every slot mapped to this code is updated. A press counts only when the slot is not
            // already held, so a second press without a release adds nothing.
            for (int i = 1; i < 64; i++) {
                if (keyMap[i] == id
                        && (!press
                        || ((prevKeyState[i] & KEYSTATE_HELD) == 0))) {
                    byte eventval = (byte) (prevKeyState[i] & KEYSTATE_COUNT);

                    if (press) {
                        // The count stops at 63 so it cannot spill into the held bit.
                        if (eventval < KEYSTATE_COUNT) {
                            eventval++;
                        }
                        prevKeyState[i] = (byte) (KEYSTATE_HELD | eventval);
                    } else if ((prevKeyState[i] & KEYSTATE_HELD) != 0) {
                        // A release is only recorded for a held key and keeps the press count, so
                        // a press and a release before the next swap read as both pressed and
                        // released.
                        prevKeyState[i] = (byte) (KEYSTATE_RELEASED | eventval);
                    }
                }
            }
        }
    }

    protected void pointerPressed(int x, int y) {
        super.pointerPressed(x, y);
    }

    protected void pointerReleased(int x, int y) {
        super.pointerReleased(x, y);
    }

    protected void pointerDragged(int x, int y) {
        super.pointerDragged(x, y);
    }

    /**
     * 请求在下一个渲染周期进行重绘，并重置帧时间偏差。
     */
    public final void requestRepaint() {
        repaintRequested = true;
    }

    /**
     * All drawing happens in run through getGraphics and flushGraphics. paint draws the off-screen
     * buffer that they fill, as GameCanvas.paint does.
     */
    public final void paint(Graphics g) {
        super.paint(g);
    }

    private void initScreen() {
        initialized = true;
        needsRedraw = true;

        screenWidth = REAL_WIDTH;
        screenHeight = REAL_HEIGHT;

        // The offsets centre the virtual screen, and with both sizes equal to the real ones they
        // are 0. For a difference of -3, adding 1 before the shift gives -1, so negative halves
        // round toward zero like positive ones.
        offsetX = (REAL_WIDTH - screenWidth);
        offsetY = (REAL_HEIGHT - screenHeight);

        if (offsetX < 0) {
            offsetX++;
        }

        if (offsetY < 0) {
            offsetY++;
        }

        offsetX >>= 1;
        offsetY >>= 1;
    }

    public final int getScreenWidth() {
        return screenWidth;
    }

    public final int getScreenHeight() {
        return screenHeight;
    }

    protected void sizeChanged(int width, int height) {
        // A size change only forces a full redraw on the next frame; the virtual screen size stays
        // the same.
        needsRedraw = true;
    }

    public void handleEvent(int eventId) {
        if (eventId == EVENT_QUIT) {

            // Quit runs once, and a second call returns before releasing anything again.
            if (state == STATE_QUIT) {
                return;
            }

            state = STATE_QUIT;
            // Clearing thread stops the pending-event handling in run, and the state change ends
            // the main loop.
            thread = null;

            // Resources and the task are released before the platform is told that the MIDlet is
            // destroyed.
            Resources.release();
            if (task != null) {
                task.release();
            }
            midlet.notifyDestroyed();
        }

        // Init, pause and resume force a full redraw, skip the next frame's pacing and drop all
        // key state, reporting held keys as released. EVENT_RESUMED does nothing here.
        if (eventId == EVENT_INIT || eventId == EVENT_BACKGROUND || eventId == EVENT_FOREGROUND) {
            needsRedraw = true;
            repaintRequested = true;

            updateKeyStates();
        }
    }

    public final void hideNotify() {
        postEvent(EVENT_BACKGROUND);
    }

    public final void showNotify() {
        postEvent(EVENT_FOREGROUND);

        // Setting started lets the game thread leave its startup wait. Before the loop runs, the
        // foreground post itself is dropped.
        started = true;
    }

    public final void postEvent(int eventId) {
        // Nothing is accepted after quit.
        if (state == STATE_QUIT) {
            return;
        }

        if (eventId == EVENT_QUIT) {
            handleEvent(eventId);

        } else if (eventId == EVENT_BACKGROUND || eventId == EVENT_FOREGROUND) {
            // Pause and resume are dropped until the loop is running.
            if (state != STATE_RUNNING) {
                return;
            }

            // 暂停/恢复事件由游戏线程处理
            if (thread == null) {
                // Only the latest pause or resume is kept, and a newer post overwrites one that is
                // not yet handled. Locking on thread matches run, which checks and clears
                // pendingEvent under the same lock.
                pendingEvent = eventId;
                eventTime = System.currentTimeMillis();

            } else {
                synchronized (thread) {
                    pendingEvent = eventId;
                    eventTime = System.currentTimeMillis();
                }
            }

        } else {
            // Other events are handled at once on the caller's thread.
            handleEvent(eventId);
        }
    }

    public final boolean openUrl(String url) {
        return doOpenUrl(url);
    }

    private boolean doOpenUrl(String url) {
        boolean ok = true;
        if (task != null) {
            // The task is paused before the platform request.
            task.pause();
        }
        try {
            // 平台要求先退出应用时直接退出
            if (midlet.platformRequest(url)) {
                postEvent(EVENT_QUIT);
            }
        } catch (Throwable t) {
            // An exception reports failure; otherwise the result is true whether or not the app
            // quits.
            ok = false;
        }
        return ok;
    }

    public final void run() {
        // Polls every 50 ms until showNotify marks the canvas started.
        while (!started) {
            sleepMs(50);
        }
        if (!initialized) {
            initScreen();
        }
        // The state becomes running before EVENT_INIT, so postEvent starts accepting pause and
        // resume.
        state = STATE_RUNNING;
        handleEvent(EVENT_INIT);

        while (state != STATE_QUIT) {
            // 处理挂起的暂停/恢复事件
            while (pendingEvent != -1) {
                // lastEvent starts as EVENT_FOREGROUND, so the first pending event of either kind
                // is handled as a pause first.
                if (lastEvent != EVENT_BACKGROUND) {
                    handleEvent(EVENT_BACKGROUND);
                    lastEvent = EVENT_BACKGROUND;
                }
                Thread lock = thread;
                // thread is null after quit; there is then nothing to lock on, and the outer loop
                // ends.
                if (lock == null) {
                    break;
                }
                synchronized (lock) {
                    // Cleared under the lock so that a resume posted at the same moment is not
                    // lost.
                    if (pendingEvent == EVENT_BACKGROUND) {
                        pendingEvent = -1;
                    }
                }
                // A resume waits while the canvas is hidden.
                while (pendingEvent == EVENT_FOREGROUND && !isShown()) {
                    sleepMs(50);
                }
                while (pendingEvent == EVENT_FOREGROUND && isShown()) {
                    // It then waits until 750 ms have passed since the resume was posted, checking
                    // every 250 ms. A resume posted at time t is handled no earlier than t + 750.
                    if ((int) (System.currentTimeMillis() - eventTime) < RESUME_DELAY) {
                        sleepMs(250);
                        continue;
                    }
                    synchronized (lock) {
                        // A pause posted during the wait replaces the resume; the inner loop then
                        // exits and the outer loop handles the pause.
                        if (pendingEvent != EVENT_FOREGROUND) {
                            continue;
                        }
                        pendingEvent = -1;
                    }
                    // EVENT_RESUMED follows the foreground event once the resume is complete.
                    handleEvent(EVENT_FOREGROUND);
                    lastEvent = EVENT_FOREGROUND;
                    handleEvent(EVENT_RESUMED);
                }
            }

            if (isShown()) {
                long now = System.currentTimeMillis();
                // A requested repaint skips pacing and zeroes lag.
                if (repaintRequested) {
                    repaintRequested = false;
                    lag = 0;
                } else {
                    int elapsed = (int) (now - lastTime);
                    // A gap of more than 4 seconds posts a resume, which the next pass handles as
                    // a pause followed by a delayed resume with a full redraw and a key reset.
                    if (elapsed > 4000) {
                        postEvent(EVENT_FOREGROUND);
                    }
                    int frameTime = elapsed;
                    int target = elapsed;
                    // target is minDelay for frames faster than minDelay and the elapsed time
                    // otherwise, so diff is the shortfall below 10 ms. A negative elapsed time
                    // counts as 0.
                    if (frameTime < minDelay) {
                        target = minDelay;
                    }
                    if (frameTime < 0) {
                        frameTime = 0;
                    }
                    int diff = target - frameTime;
                    if (diff > 250) {
                        diff = 250;
                    } else if (diff < -250) {
                        diff = -250;
                    }
                    // lag adds up the shortfall, capped at 500.
                    lag += diff;
                    if (lag > 500) {
                        lag = 500;
                    } else if (lag < -500) {
                        lag = -500;
                    }
                    // Once lag passes 40, the thread sleeps an eighth of it and subtracts the time
                    // actually used since the last frame. Example: 2 ms frames add 8 each, so
                    // after six frames lag is 48. Adding 2 gives 50, the sleep is 6 ms, and about
                    // 8 ms since the last frame leaves lag near 42.
                    if (lag > 40) {
                        lag += frameTime;
                        sleepMs(lag / 8);
                        now = System.currentTimeMillis();
                        // Clamped at 0 in case the clock moves backward.
                        int slept = Math.max((int) (now - lastTime), 0);
                        lag -= slept;
                    }
                }
                lastTime = now;
                update();
                // update or the task may quit through handleEvent, so the loop returns before
                // drawing.
                if (state == STATE_QUIT) {
                    return;
                }
                if (task != null && isShown()) {
                    task.run();
                }
                if (state == STATE_QUIT) {
                    return;
                }
                if (isShown()) {
                    // redrawAll keeps this frame's full-redraw request, and needsRedraw is cleared
                    // so later requests apply to the next frame.
                    redrawAll = needsRedraw;
                    needsRedraw = false;
                    Graphics g = getGraphics();
                    if (g == null) {
                        // With no graphics this frame, the full redraw is kept for the next one;
                        // flushGraphics still runs.
                        needsRedraw = true;
                    } else {
                        if (REAL_WIDTH != screenWidth || REAL_HEIGHT != screenHeight) {
                            // 虚拟屏幕小于实际屏幕时用黑色填充边框
                            if (redrawAll) {
                                // The bottom band takes the larger half of the height difference
                                // and the top band, offsetY, the smaller. A difference of 5 gives
                                // 2 rows above and 3 below, and the sides split the width the same
                                // way.
                                int border = REAL_HEIGHT - screenHeight + 1 >>> 1;
                                // setColor keeps only the low 24 bits, so this is black.
                                g.setColor(0xff000000);
                                if (border > 0) {
                                    if (offsetY > 0) {
                                        g.fillRect(0, 0, REAL_WIDTH, offsetY);
                                    }
                                    g.fillRect(0, REAL_HEIGHT - border, REAL_WIDTH, border);
                                }
                                int side = REAL_WIDTH - screenWidth + 1 >>> 1;
                                if (side > 0) {
                                    if (offsetX > 0) {
                                        g.fillRect(0, offsetY, offsetX, screenHeight);
                                    }
                                    g.fillRect(REAL_WIDTH - side, offsetY, side, screenHeight);
                                }
                            }
                            // From here on, rendering uses virtual-screen coordinates.
                            g.translate(offsetX, offsetY);
                        }
                        // Clipped to the virtual screen so render cannot draw into the borders.
                        g.setClip(0, 0, screenWidth, screenHeight);
                        render(g);
                    }
                    flushGraphics();
                }
            } else {
                sleepMs(100);
                // While hidden, the loop sleeps 100 ms per pass and requests a repaint, so the
                // first shown frame skips pacing.
                repaintRequested = true;
            }
            Thread.yield();
        }
    }

    /**
     * GameCanvasBase构造函数。
     * @param midlet 所属的MIDlet
     */
    public GameCanvasBase(MIDlet midlet) {
        // false lets key events reach keyPressed and keyReleased instead of being suppressed.
        super(false);

        minDelay = 10;
        maxDelay = 100;
        delay = minDelay;
        targetDelay = maxDelay;
        pendingEvent = -1;
        lastEvent = EVENT_FOREGROUND;

        this.setFullScreenMode(true);

        this.midlet = midlet;

        state = STATE_INIT;

        started = false;

        // The thread starts here but waits in run until showNotify sets started.
        thread = new Thread(this);
        thread.start();

        // With the values above, minDelay is 10 and maxDelay is 100.
        minDelay = Math.min(delay, targetDelay);
        minDelay = Math.max(minDelay, 0);
        maxDelay = Math.max(delay, targetDelay);
        maxDelay = Math.max(maxDelay, 1);

        // initialized is then cleared, so run performs initScreen again once it starts.
        initScreen();
        initialized = false;
    }
}
