package jp.co.miririo.appsflyer;

/** ゲーム側(C#)が実装し、インストール流入元を受け取るリスナー */
public interface AppsFlyerConversionListener {
    /** source is "Organic", the media_source of a non-organic install, or "Unknown". */
    void onInstallConversionDataLoaded(String source);
}
