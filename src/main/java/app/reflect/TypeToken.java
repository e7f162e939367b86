/*
 * Captures a generic Java type, including its type arguments, as a value that can be compared and
 * hashed. A caller either makes an anonymous subclass such as new TypeToken<List<String>>(){},
 * whose type argument is read from its generic superclass, or passes a Type to get. Both paths
 * canonicalise the type with Gson's internal helpers, derive its raw class and cache the hash.
 * Equality compares the types structurally.
 */
package app.reflect;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {
    final int cachedHash;
    final Class<? super T> rawType;
    final Type type;

    /**
     * Protected so that it runs only through a subclass, whose declared type argument supplies the
     * type.
     */
    protected TypeToken() {
        Type canonicalize = $Gson$Types.canonicalize(getSuperclassTypeArgument(getClass()));
        this.type = canonicalize;
        this.rawType = (Class) $Gson$Types.getRawType(canonicalize);
        this.cachedHash = this.type.hashCode();
    }

    TypeToken(Type type) {
        this.type = $Gson$Types.canonicalize((Type) $Gson$Preconditions.checkNotNull(type));
        this.rawType = (Class) $Gson$Types.getRawType(this.type);
        this.cachedHash = this.type.hashCode();
    }

    public static <T> TypeToken<T> get(Class<T> cls) {
        return new TypeToken<>(cls);
    }

    public static TypeToken<?> get(Type type) {
        return new TypeToken<>(type);
    }

    /**
     * Only the direct superclass is examined. A subclass that names no type argument has a plain
     * Class there, so the constructor throws.
     */
    static Type getSuperclassTypeArgument(Class<?> cls) {
        Type genericSuperclass = cls.getGenericSuperclass();
        if (!(genericSuperclass instanceof Class)) {
            return $Gson$Types.canonicalize(((ParameterizedType) genericSuperclass).getActualTypeArguments()[0]);
        }
        throw new RuntimeException("Missing type parameter.");
    }

    public final Class<? super T> getRawType() {
        return this.rawType;
    }

    public final Type getType() {
        return this.type;
    }

    public final boolean equals(Object obj) {
        return (obj instanceof TypeToken) && $Gson$Types.equals(this.type, ((TypeToken) obj).type);
    }

    /**
     * Returns the hash computed at construction, which matches equals because both depend only on
     * the canonical type.
     */
    public final int hashCode() {
        return this.cachedHash;
    }

    public final String toString() {
        return $Gson$Types.typeToString(this.type);
    }
}
