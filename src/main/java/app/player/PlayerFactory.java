/*
 * Creates Exo2Player instances; the static initializer applies the on-device debug log config
 * once, when the class is first initialized, before any player can be built here.
 */
package app.player;

import android.content.Context;

import app.player.exo2.Exo2Player;
import app.player.listener.PlayerEvents;
import app.player.listener.EngineConfig;

import com.symerex.client.mediaengine.PlayerType;

public class PlayerFactory {

    static {
        AppSettings.loadDebugConfig();
    }

    public static final String getVersion() {
        return "3.8.4.0831";
    }

    /**
     * options must be an EngineConfig; any other PlayerSession fails the cast.
     */
    public static final Exo2Player createPlayer(Context context, PlayerType type, PlayerEvents callback, PlayerSession options){
        return new Exo2Player(context, (EngineConfig) options, callback, type);
    }

}
