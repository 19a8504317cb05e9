package app.core.common;

/**
 * Resource ids the shared UI helpers use. The app fills them in once (AppGlobal); the dialogs,
 * the loading spinner and the screen navigation read them.
 */
public final class UiStrings
{
    public static int okMessage;
    public static int cancelMessage;
    public static int noInternetConnection;
    public static int loadingDialogStyle;
    public static int slideInRight;
    public static int slideOutLeft;

    private UiStrings() {
    }
}
