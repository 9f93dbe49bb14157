package unnamed;

/** The steps of the install flow, in the ordinal order InstallStepContent switches on. */
public enum FlashPhase {
    IDLE,
    CONNECTING,
    READY,
    DOWNLOADING,
    CONFIRM,
    FLASHING,
    CONFIRM_ON_PHONE,
    RECONNECTING,
    PROMPT,
    SIDELOAD_WAIT,
    SIDELOADING,
    DONE,
    ERROR
}
