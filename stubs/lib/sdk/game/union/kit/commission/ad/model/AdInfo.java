package lib.sdk.game.union.kit.commission.ad.model;

/**
 * Stand-in for the kit's AdInfo: the game that an ad advertises.
 */
public class AdInfo {

    private final String gameId;

    private final String gameName;

    private final String packageName;

    public AdInfo(String gameId, String gameName, String packageName) {
        this.gameId = gameId;
        this.gameName = gameName;
        this.packageName = packageName;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public String getPackageName() {
        return packageName;
    }
}
