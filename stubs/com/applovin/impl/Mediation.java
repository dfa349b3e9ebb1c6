/*
 * Stand-in internals of the AppLovin MAX SDK (the ad service is not rebuilt here). Fill comes from
 * max-fill.tsv in stubs/: unit id, network name, revenue; a unit not listed gets no fill. Every
 * answer arrives on the main looper, a load LOAD_MILLIS after it was asked for.
 */
package com.applovin.impl;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public final class Mediation {
    public static final long LOAD_MILLIS = 1000;
    public static final MaxError NO_FILL = new MaxError(204, "No Fill");
    /** Unit id to its network name and revenue. */
    public static final Map<String, String[]> FILL = read();
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Mediation() {
    }

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    /** Answers with a new ad of the unit's fill, or with null when the unit has none. */
    public static void load(String adUnitId, boolean nativeAd, Consumer<MaxAd> answer) {
        MAIN.postDelayed(() -> {
            String[] fill = FILL.get(adUnitId);
            answer.accept(fill == null ? null : new MaxAd(adUnitId, fill[0], Double.parseDouble(fill[1]),
                    nativeAd ? new MaxNativeAd() : null));
        }, LOAD_MILLIS);
    }

    private static Map<String, String[]> read() {
        Map<String, String[]> fill = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                Mediation.class.getResourceAsStream("/max-fill.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] cells = line.split("\t");
                if (!line.startsWith("#") && cells.length == 3) {
                    fill.put(cells[0], new String[]{cells[1], cells[2]});
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("max-fill.tsv", e);
        }
        return fill;
    }
}
