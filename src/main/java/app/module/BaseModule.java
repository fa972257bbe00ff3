package app.module;

/**
 * Base of the app's long-lived modules (stores, language). AppManager calls init() and then
 * load() on a background thread: init() creates the module, load() loads its data and then
 * reports it ready.
 */
public abstract class BaseModule {

    public void init() {
        onModuleCreate();
    }

    public void load() {
        onModuleLoad();
        // onModuleReady runs right after onModuleLoad returns, on the same thread, so loading must
        // be finished inside onModuleLoad.
        onModuleReady();
    }

    public void onModuleCreate() {
    }

    public abstract void onModuleLoad();

    public abstract void onModuleReady();

    public void release() {
    }
}
