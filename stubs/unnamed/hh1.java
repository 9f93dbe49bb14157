// Stand-in for kotlinx.serialization's SerialDescriptor under the short name CallEntrySerializer uses.
package unnamed;

public interface hh1 extends kotlinx.serialization.descriptors.SerialDescriptor {
}
