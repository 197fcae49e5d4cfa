/*
 * Exposes the game-service features as static methods, so a caller can use them without an object
 * reference. Each method passes its arguments unchanged to the singleton and relies on the
 * activity stored by ActivityProxy.onCreate.
 */
package jp.co.miririo.unity.googleplaygameservice;

public class UnityPlugin {
    /**
     * Returns false while no account is cached, including while a sign-in started earlier is still
     * in progress.
     */
    public static boolean isSignedIn() {
        return GooglePlayGameService.getInstance().isSignedIn();
    }

    public static void signIn() {
        GooglePlayGameService.getInstance().signIn();
    }

    public static void signOut() {
        GooglePlayGameService.getInstance().signOut();
    }

    public static void showLeadersBoards() {
        GooglePlayGameService.getInstance().showLeadersBoards();
    }
    /**
     * The score is an int, so values outside the int range cannot be submitted through this
     * method.
     */
    public static void submitLeaderboards(String leaderboardsId, int score) {
        GooglePlayGameService.getInstance().submitLeaderboards(leaderboardsId, score);
    }

    public static void showAchievements() {
        GooglePlayGameService.getInstance().showAchievements();
    }
    public static void unLockAchievement(String achievementsId) {
        GooglePlayGameService.getInstance().unLockAchievement(achievementsId);
    }
    public static void incrementAchievement(String achievementsId, int increment) {
        GooglePlayGameService.getInstance().incrementAchievement(achievementsId, increment);
    }
    public static void setStepsAchievement(String achievementsId, int steps) {
        GooglePlayGameService.getInstance().setStepsAchievement(achievementsId, steps);
    }
}
