package app.alarm;

import java.util.Map;

import kotlin.collections.MapsKt;

import kotlin.Pair;

import de.obvevo.intervention.obvevo_intervention.R;

/**
 * Holds exactly one entry; any other name finds nothing.
 */
public abstract class ResourceIds {
    // maps a resource name to its resource id
    public static final Map resourceIds = MapsKt.mapOf(new Pair("einsatz_notfallseelsorge", Integer.valueOf(R.raw.einsatz_notfallseelsorge)));
}
