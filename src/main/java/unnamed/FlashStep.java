package unnamed;

import java.util.List;

/**
 * One step of a release's flash plan. type is one of ManifestVerifier.knownSteps; the other fields
 * are read by the types that use them: getvar (variable, values), set_active (slot), prompt
 * (prompt), erase and flash (partition), flash and sideload (file), sideload (wipe).
 */
public final class FlashStep {
    public String type;
    public String variable;
    public List<String> values;
    public String slot;
    public String prompt;
    public String partition;
    public String file;
    public boolean wipe;
}
