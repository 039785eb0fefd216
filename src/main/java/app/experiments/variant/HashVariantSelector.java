package app.experiments.variant;

import com.symerex.client.rest.data.ab.ExperimentData;

import java.util.UUID;

public class HashVariantSelector implements VariantSelector {

    // Buckets the profile into 0..99 by hashing it with the experiment id;
    // each variant covers `distribution` buckets, the rest get no variant.
    @Override
    public int selectVariantIndex(UUID activeProfileId, ExperimentData experimentData) {
        int numberOfVariants = experimentData.variants.size();
        int distributionSize = experimentData.distribution;
        UUID experimentId = UUID.fromString(experimentData.id);

        long profileHash = (activeProfileId.getMostSignificantBits()
                ^ activeProfileId.getLeastSignificantBits()) & Long.MAX_VALUE;
        long experimentHash = (experimentId.getLeastSignificantBits()
                ^ experimentId.getMostSignificantBits()) & Long.MAX_VALUE;

        long hash = profileHash ^ experimentHash;


        long bucket = Math.abs(hash) % 100;
        if (bucket < numberOfVariants * distributionSize) {
            return (int) (bucket / distributionSize);
        }
        return -1;
    }

}
