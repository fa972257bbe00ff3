/*
 * A synchronized singleton reference-counts tasks: acquire increments and release decrements
 * without going below zero. When the count reaches zero, the stored callback fires once and is
 * cleared.
 */
package app.counter;

public class TaskCounter{

    private int count = 0;

    private static TaskCounter instance;

    private Callback callback;

    private TaskCounter(){
    }

    public final static synchronized TaskCounter getInstance(){
        if(instance == null){
            instance = new TaskCounter();
        }
        return instance;
    }

    public synchronized void release(){
        if(count>0){
            count--;
        }
        // This also fires when a release arrives with the count already at zero.
        if(count<=0&&callback!=null){
            callback.onRelease();
            callback = null;
        }
    }

    public synchronized void acquire(){
        count++;
    }

    public interface Callback{
        void onRelease();
    }
}
