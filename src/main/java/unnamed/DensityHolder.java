/*
 * Supplies density info, packed size bits and a layout direction.
 */
package unnamed;

public interface DensityHolder {
    DensityInfo getDensityInfo();

    long getSizeBits();

    LayoutDirection getLayoutDirection();
}
