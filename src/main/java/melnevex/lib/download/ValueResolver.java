/*
 * Turns a JSON string or a SOAP object into a value of type E; both public methods simply delegate
 * to the subclass hooks.
 */
package melnevex.lib.download;

public abstract class ValueResolver<E> {

    public ValueResolver() {
    }

    public E resolveString(String json) {
        return convertString(json);

    }

    public E resolveRequest(org.ksoap2.serialization.SoapObject request) {
        return convertRequest(request);

    }

    protected abstract E convertString(String json);

    protected abstract E convertRequest(org.ksoap2.serialization.SoapObject request);
}
