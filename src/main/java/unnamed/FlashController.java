package unnamed;

/**
 * The install controller as InstallStepContent holds it: BackgroundAction kinds 6 to 12 run its
 * connect, download, flash, confirmed and reset on the UploadViewModel that implements it.
 */
public interface FlashController {
}
