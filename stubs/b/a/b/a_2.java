// Stand-in for an obfuscated RxJava helper (b.a.b.a): a composite of disposables (RxJava 2's CompositeDisposable is final, so it is wrapped) whose a() disposes everything added.
package b.a.b;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableContainer;

public class a_2 implements Disposable, DisposableContainer {
    private final CompositeDisposable composite = new CompositeDisposable();

    public void a() {
        dispose();
    }

    @Override
    public boolean add(Disposable d) {
        return composite.add(d);
    }

    @Override
    public boolean remove(Disposable d) {
        return composite.remove(d);
    }

    @Override
    public boolean delete(Disposable d) {
        return composite.delete(d);
    }

    @Override
    public void dispose() {
        composite.dispose();
    }

    @Override
    public boolean isDisposed() {
        return composite.isDisposed();
    }
}
