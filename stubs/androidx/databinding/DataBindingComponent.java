// Stand-in for androidx.databinding's DataBindingComponent (databinding-runtime, not served on Maven Central).
package androidx.databinding;

public interface DataBindingComponent {
}
