package common;

// The launcher's remote theme service, bound through the action app.cobo.launcher.remote_service.
interface RemoteThemeService {
    String getCurrentTheme();
    void applyTheme(String packageName);
    void reloadTheme();
}
