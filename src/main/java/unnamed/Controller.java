package unnamed;

/** The passphrase section's controller: saves the passphrase the user typed. */
public interface Controller {
    void savePassphrase(String passphrase);
}
