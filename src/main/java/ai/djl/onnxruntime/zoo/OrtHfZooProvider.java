package ai.djl.onnxruntime.zoo;

import ai.djl.repository.zoo.ModelZoo;
import ai.djl.repository.zoo.ZooProvider;

/** OrtHfZooProvider is an Model Zoo SPI that provides access to the provider model repository. */
public class OrtHfZooProvider implements ZooProvider {

    /**
     * Returns the model zoo.
     *
     * @return the model zoo
     */
    @Override
    public ModelZoo getModelZoo() {
        // Each call builds a fresh zoo instance, so callers that cache the zoo must keep their own
        // reference.
        return new OrtHfModelZoo();
    }
}
