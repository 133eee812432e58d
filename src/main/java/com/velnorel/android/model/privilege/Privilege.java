/*
 * Describes one privilege as immutable data: code, name, access-right value, entity name, an
 * optional kind and five flags telling which depths it may take. All fields are final and set once
 * in the package-private constructor, so only same-package code creates instances.
 */
package com.velnorel.android.model.privilege;

public final class Privilege {

    private final String  _entity;
    private final int     _code;
    private final String  _name;
    private final int     _accessRight;
    private final boolean _canBeNone;
    private final boolean _canBeBasic;
    private final boolean _canBeLocal;
    private final boolean _canBeDeep;
    private final boolean _canBeGlobal;
    private final int     _kind;

    /**
     * @param kinds optional; the first value is the kind, -1 when none is given
     */
    Privilege(int code, String name, int accessRight, String entity, boolean canBeNone, boolean canBeBasic, boolean canBeLocal,
            boolean canBeDeep, boolean canBeGlobal, int... kinds) {

        /*
         * Though the Basic, Local, Deep and Global values map bits in the mask
         * they are mutually exclusive.
         */
        if (!canBeNone && !canBeBasic && !canBeLocal && !canBeDeep && !canBeGlobal) {
            // Rejects a privilege that allows no depth at all, so every instance has at least one
            // true canBe flag.
            throw new IllegalArgumentException();
        }

        _code = code;
        _name = name;
        _accessRight = accessRight;

        _canBeNone = canBeNone;
        _canBeBasic = canBeBasic;
        _canBeLocal = canBeLocal;
        _canBeDeep = canBeDeep;
        _canBeGlobal = canBeGlobal;

        _entity = entity;

        // Only the first varargs value is kept and any others are ignored: kinds (3, 7) gives kind
        // 3, and no value gives -1.
        if (kinds.length > 0) {
            _kind = kinds[0];
        } else {
            _kind = -1;
        }
    }

    public int getCode() {
        return _code;
    }

    public String getName() {
        return _name;
    }

    public int getAccessRight() {
        return _accessRight;
    }

    public boolean canBeNone() {
        return _canBeNone;
    }

    public boolean canBeBasic() {
        return _canBeBasic;
    }

    public boolean canBeLocal() {
        return _canBeLocal;
    }

    public boolean canBeDeep() {
        return _canBeDeep;
    }

    public boolean canBeGlobal() {
        return _canBeGlobal;
    }

    public int getKind() {
        return _kind;
    }

    @Override
    public String toString() {
        // For example, name ReadAccount with code 5 prints Privilege: ReadAccount(5).
        return "Privilege: " + getName() + "(" + getCode() + ")";
    }

    public String getEntity() {
        return _entity;
    }

    /**
     * Checks flags from NONE up to GLOBAL and returns the first allowed depth; with canBeNone and
     * canBeBasic false and canBeLocal true it returns LOCAL, 0x0002, even if Deep and Global are
     * also allowed.
     */
    public int getBaseDepth() {
        return canBeNone() ? PrivilegeDepth.NONE : canBeBasic() ? PrivilegeDepth.BASIC
                : canBeLocal() ? PrivilegeDepth.LOCAL : canBeDeep() ? PrivilegeDepth.DEEP
                        : canBeGlobal() ? PrivilegeDepth.GLOBAL : -1;
    }
}
