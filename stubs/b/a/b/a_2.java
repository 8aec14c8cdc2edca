// Stand-in for an obfuscated RxJava helper (b.a.b.a): a composite of disposables (RxJava 2's CompositeDisposable is final, so it is wrapped) whose a() disposes everything added.
package b.a.b;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class a_2 {
    private final CompositeDisposable composite = new CompositeDisposable();

    public void a() {
        composite.dispose();
    }

    public boolean add(Disposable d) {
        return composite.add(d);
    }
}
