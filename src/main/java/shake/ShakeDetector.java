/*
 * Detects a shake from accelerometer samples. Each sample is marked active when its acceleration
 * magnitude exceeds the threshold, then appended to a time-ordered linked list that ShakeWindow
 * trims to recent history. When that list spans at least a quarter second and about three quarters
 * of its samples are active, the listener is notified and the list is emptied. start registers at
 * the fastest sensor rate and stop unregisters. An EventNodePool reuses removed nodes instead of
 * allocating new ones.
 */
package shake;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 振る動作（Shake）を検知するためのクラスです。
 */
public class ShakeDetector implements SensorEventListener {

    public interface ShakeListener {
        void onShake();
    }

    private SensorManager sensorManager;
    private Sensor accelerometer;

    /**
     * Limit on acceleration magnitude, compared in squared form by isOverThreshold.
     */
    private int threshold = 13;
    private final ShakeListener listener;

    private final ShakeWindow shakeWindow = new ShakeWindow();

    /**
     * コンストラクタ
     *
     * @param listener シェイク (振る動作) を検出したときのコールバックリスナー
     */
    public ShakeDetector(ShakeListener listener) {
        this.listener = listener;
    }

    /**
     * センサーイベントが閾値を超えているかどうかを判定します。
     * @param sensorEvent センサーイベント
     * @return 閾値を超えていればtrue、そうでなければfalse
     */
    private boolean isOverThreshold(SensorEvent sensorEvent) {
        // Compares the squared magnitude with the squared threshold, which avoids a square root:
        // x=10, y=8, z=3 gives 100+64+9=173, above 13*13=169, so the sample is active.
        float[] values = sensorEvent.values;
        float x = values[0];
        float y = values[1];
        float z = values[2];
        float sumOfSquares = x * x + y * y + z * z;
        return sumOfSquares > (double) (threshold * threshold);
    }

    /**
     * シェイク検出の開始を行います。
     *
     * @param sensorManager センサーマネージャー
     * @return 開始に成功した場合は true, それ以外は false
     */
    public boolean start(SensorManager sensorManager) {
        // A non-null accelerometer means registration has already happened, so a repeated call
        // reports success without registering again.
        if (accelerometer != null) {
            return true;
        }

        this.accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            // sensorManager is stored only when registration happens, which lets stop rely on the
            // accelerometer check alone.
            this.sensorManager = sensorManager;
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
        }
        return accelerometer != null;
    }

    /**
     * Stops shake detection, so the sensor and this listener are released. Before start, or once
     * stopped, it does nothing.
     */
    public void stop() {
        if (accelerometer != null) {
            sensorManager.unregisterListener(this, accelerometer);
            accelerometer = null;
            sensorManager = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        boolean isOverThreshold = isOverThreshold(sensorEvent);
        long timestamp = sensorEvent.timestamp;

        // シェイクを検出したかどうかのフラグを取得
        shakeWindow.add(timestamp, isOverThreshold);
        boolean isShaking = shakeWindow.isShaking();
        if (isShaking) {
            // Clearing after a shake means the next notification needs a fresh quarter second of
            // new samples, so one shake does not fire again on each following sample.
            shakeWindow.clear();
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        // do nothing
    }

    /**
     * 検出したセンサー情報
     */
    static class EventNode {
        long timestamp;
        boolean active;
        EventNode next;
    }

    /**
     * EventNodeを管理するプール
     */
    static class EventNodePool {
        private EventNode head;

        /**
         * EventNodeを取得します。
         *
         * @return EventNode
         */
        EventNode obtain() {
            EventNode node;
            if (this.head == null) {
                node = new EventNode();
            } else {
                node = this.head;
                this.head = this.head.next;
            }
            return node;
        }

        /**
         * EventNodeを再利用のためにプールに戻します。
         * @param node {@link EventNode}
         */
        void recycle(EventNode node) {
            node.next = this.head;
            this.head = node;
        }
    }

    /**
     * 指定時間内に検知した特定のクライテリアを満たすセンサー情報を管理するクラス
     */
    static class ShakeWindow {
        /**
         * SensorEvent timestamps are in nanoseconds: 500000000 keeps 0.5 s of history, and
         * 250000000 is the minimum span of 0.25 s before a shake can be reported.
         */
        private static final long EVENT_TIME_WINDOW = 500000000L;
        private static final long SHAKE_WINDOW_TIME_INTERVAL = 250000000L;

        private final EventNodePool pool = new EventNodePool();

        private EventNode head;
        private EventNode tail;
        private int count;
        /**
         * {@link EventNode#active}でtrueのものの数
         */
        private int activeCount;

        /**
         * イベントを追加します。
         *
         * @param timestamp イベントのタイムスタンプ
         * @param active 閾値を超えたイベントかどうか
         */
        void add(long timestamp, boolean active) {
            removeExpired(timestamp - EVENT_TIME_WINDOW);

            EventNode node = pool.obtain();
            node.timestamp = timestamp;
            node.active = active;
            node.next = null;

            if (tail != null) {
                tail.next = node;
            }
            tail = node;
            if (head == null) {
                head = node;
            }

            count++;
            if (active) {
                activeCount++;
            }
        }

        /**
         * イベントをクリアします。
         */
        void clear() {
            while (head != null) {
                EventNode node = head;
                head = node.next;
                pool.recycle(node);
            }
            tail = null;
            count = 0;
            activeCount = 0;
        }

        /**
         * シェイクを検出したかどうかを判定します。
         *
         * @return シェイクを検出した場合は true, それ以外は false
         */
        boolean isShaking() {
            if (tail == null || head == null) {
                return false;
            }
            long timeRange = tail.timestamp - head.timestamp;
            if (timeRange < SHAKE_WINDOW_TIME_INTERVAL) {
                return false;
            }
            // Requires at least three quarters of the samples to be active, computed with shifts:
            // count 8 needs 4+2=6 active, and count 5 needs 2+1=3.
            return activeCount >= (count >> 1) + (count >> 2);
        }

        /**
         * 指定した時間範囲外のイベントを削除します。
         *
         * @param windowStartTime ウィンドウの開始時間
         */
        void removeExpired(long windowStartTime) {
            // Never trims below four samples, even when they are older than the window. Removal
            // stops at the first sample at or after windowStartTime, because samples are appended
            // in timestamp order.
            while (count >= 4) {
                EventNode node = head;
                // Uses a difference comparison, so a head timestamp equal to windowStartTime is
                // kept.
                if (node == null || windowStartTime - node.timestamp <= 0) {
                    break;
                }
                if (node.active) {
                    activeCount--;
                }
                count--;
                head = node.next;
                if (head == null) {
                    tail = null;
                }
                pool.recycle(node);
            }
        }
    }
}
