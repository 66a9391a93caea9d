// Stand-in for ZBar's net.sourceforge.zbar (zbar.jar + native libzbarjni), which cannot load on the JVM.
package net.sourceforge.zbar;

/** One decoded barcode. */
public class Symbol {
    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
