/*
 * Resolves dynamic variable values and per-experiment variant selections for the active profile
 * from a list of experiments. Each lookup filters experiments through the condition checker,
 * buckets the profile with the variant selector and reads the chosen variant's dynamic variables.
 * Both lookup paths read the experiment list under one lock. Login and logout events rewrite the
 * analytics custom dimensions so they reflect the selections for whoever is now active.
 */
package app.experiments.variant;

import rx.functions.Func1;
import rx.Observable;

import com.symerex.client.connect.core.abtesting.clientconfig.ClientExperiment;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.login.LoginListener;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.rest.data.ab.ExperimentData;
import com.symerex.client.rest.data.ab.VariantData;
import com.symerex.client.vending.VendingManager;

import d.a.a.a.b.analytics.Analytics;
import app.client.core.mobile.base.analytics.dimensions.CommonInfo;
import app.experiments.ExperimentProvider;
import app.analytics.RemoteLogHub;
import app.track.model.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import rx.observables.BlockingObservable;

public class ClientConfigAbProvider implements ExperimentProvider {

    /**
     * Decides whether an experiment's prereqs hold for the current login and purchase state;
     * experiments that fail yield no value and no selection.
     */
    public final ExperimentConditions conditionChecker;
    /**
     * Maps a profile UUID and an experiment to a variant index, or -1 for none; not final, so it
     * can be replaced after construction, for example by an OverrideVariantSelector.
     */
    public       VariantSelector      selector;
    /**
     * Guards the reads of experiments in getValue and getSelections so each pass sees a single
     * list.
     */
    public final Object lock = new Object();
    /**
     * Starts empty, so until a list is assigned getValue returns null and getSelections returns an
     * empty list.
     */
    public List<ExperimentData> experiments = Collections.emptyList();
    /**
     * Re-derives the dimensions whenever the login state flips, because the active profile, and
     * with it every bucket, may change.
     */
    public final LoginListener loginListener = new LoginListener() {
        @Override
        public void onLoggedIn() {
            refreshGaDimensions(ClientConfigAbProvider.this);
        }

        @Override
        public void onLoggedOut() {
            refreshGaDimensions(ClientConfigAbProvider.this);
        }
    };
    public RemoteLogHub logger = RemoteLogHub.getInstance();

    /**
     * Builds the condition checker against the shared vending manager and the given login
     * controller, defaults to hash bucketing, then registers the login listener, which holds a
     * reference to this instance from then on.
     */
    public ClientConfigAbProvider(LoginController loginController) {
        VendingManager vendingManager = VendingManager.getInstance();
        ExperimentConditions conditionChecker = new ExperimentConditions(vendingManager,
                loginController);
        VariantSelector selector = new HashVariantSelector();
        ClientExperiment[] values = ClientExperiment.values();
        List<String> uuidList = new ArrayList<>(values.length);
        for (ClientExperiment value : values) {
            uuidList.add(value.mUUID);
        }
        Set<String> uuids = new HashSet<>(uuidList);
        this.conditionChecker = conditionChecker;
        this.selector = selector;
        loginController.registerListener(loginListener);
    }

    @Override
    public String getName() {
        return "client_config_ab_provider";
    }

    @Override
    public String getValue(final String key) {
        synchronized (lock) {
            // Keeps experiments where at least one variant declares the key and the prereqs pass,
            // picks the profile's variant, keeps it only if that variant has the key, and maps it
            // to the value.
            Observable observable = Observable.from(experiments)
                    .filter(new Func1() {
                        @Override
                        public Object call(Object o) {
                            ExperimentData experimentData = (ExperimentData) o;
                            for (VariantData variantData : experimentData.variants) {
                                if (variantData.dynamic_vars.containsKey(key)) {
                                    return conditionChecker.matchesConditions(experimentData.prereqs);
                                }
                            }
                            return false;
                        }
                    }).map(new Func1() {
                        @Override
                        public Object call(Object o) {
                            ExperimentData experimentData = (ExperimentData) o;
                            // Null when there is no usable profile UUID or the profile falls
                            // outside every variant; the next filter drops such entries.
                            return selectVariant(ClientConfigAbProvider.this,
                                    getActiveProfileUuid(ClientConfigAbProvider.this), experimentData);
                        }
                    }).filter(new Func1() {
                        @Override
                        public Object call(Object o) {
                            VariantData variantData = (VariantData) o;
                            // Checks the key again on the chosen variant, because the first filter
                            // only asked whether any variant of the experiment declares it.
                            return variantData != null && variantData.dynamic_vars.containsKey(key);
                        }
                    }).map(new Func1() {
                        @Override
                        public Object call(Object o) {
                            return (String) ((VariantData) o).dynamic_vars.get(key);
                        }
                    });
            // First value or null
            BlockingObservable blocking = observable.toBlocking();
            // Experiments are scanned in list order, so the earliest match wins. Example: if A's
            // chosen variant lacks the key and B's has it as "x", the result is "x".
            return (String) blocking.firstOrDefault(null);
        }
    }

    public List<SelectionSource> getSelections() {
        synchronized (lock) {
            // Each experiment whose prereqs pass yields one selection, including experiments where
            // the profile gets no variant. toList emits a single list, which is empty when nothing
            // qualifies.
            Observable observable = Observable.from(experiments)
                    .filter(new Func1() {
                        @Override
                        public Object call(Object o) {
                            ExperimentData experimentData = (ExperimentData) o;
                            return conditionChecker.matchesConditions(experimentData.prereqs);
                        }
                    }).map(new VariantMapper())
                    .toList();
            return (List) observable.toBlocking().firstOrDefault(Collections.emptyList());
        }
    }

    /**
     * Reads the active profile id on every call. An empty id gives null without logging; a
     * malformed id gives null after an error is logged.
     */
    public static UUID getActiveProfileUuid(ClientConfigAbProvider clientConfigAbProvider) {
        String profileId = ProfileManager.getInstance().getActiveProfileId();
        UUID activeProfileId = null;
        if (StringUtils.isNotEmpty(profileId)) {
            try {
                activeProfileId = UUID.fromString(profileId);
            } catch (IllegalArgumentException e) {
                clientConfigAbProvider.logger.log("", EventConstants.LogLevel.ERROR,
                        "Profile ID does not match uuid format!", new Object[0]);
            }
        }
        return activeProfileId;
    }

    /**
     * A null profile id or a -1 index means no variant. Any other index is used directly, so a
     * selector must return a value within the variant list.
     */
    public static VariantData selectVariant(ClientConfigAbProvider clientConfigAbProvider,
            UUID activeProfileId, ExperimentData experimentData) {
        if (activeProfileId != null) {
            int selectedIndex = clientConfigAbProvider.selector.selectVariantIndex(activeProfileId,
                    experimentData);
            if (selectedIndex != -1) {
                return experimentData.variants.get(selectedIndex);
            }
        }
        return null;
    }

    /**
     * Runs in two passes. The first blanks the dimension of every experiment with a non-negative
     * index. The second writes experimentLogId-variantLogId for each experiment that passes its
     * conditions. Example: log ids e1 and v2 give "e1-v2", and no variant gives "e1-". Experiments
     * that fail their conditions stay blank, so values from the previous profile don't linger.
     */
    public static void refreshGaDimensions(ClientConfigAbProvider clientConfigAbProvider) {
        for (ExperimentData experiment : clientConfigAbProvider.experiments) {
            int dimension = experiment.ga_cd_index;
            if (dimension >= 0) {
                Analytics.commonInfo.setDimension(dimension, "");
            }
        }
        for (SelectionSource source : clientConfigAbProvider.getSelections()) {
            ExperimentVariant selection = source.getSelection();
            int dimension = selection.experiment.ga_cd_index;
            if (dimension >= 0) {
                CommonInfo dimensions = Analytics.commonInfo;
                StringBuilder append = new StringBuilder()
                        .append(selection.experiment.log_id)
                        .append("-");
                VariantData variant = selection.variant;
                dimensions.setDimension(dimension, append
                        .append(variant == null ? "" : variant.log_id)
                        .toString());
            }
        }
    }

    /**
     * Per-element mapping used by getSelections; it looks up the active profile again for each
     * experiment.
     */
    public class VariantMapper implements Func1 {

        public VariantMapper() {
        }

        @Override
        public SelectionSource call(Object object) {
            ExperimentData experimentData = (ExperimentData) object;
            VariantData variant = selectVariant(ClientConfigAbProvider.this, getActiveProfileUuid(
                    ClientConfigAbProvider.this), experimentData);
            return new SelectionImpl(new ExperimentVariant(experimentData, variant));
        }

    }
}
