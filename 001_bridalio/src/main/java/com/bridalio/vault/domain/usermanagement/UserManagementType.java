/*
 * Maps configuration strings to user management modes, with the standalone mode as the default.
 */
package com.bridalio.vault.domain.usermanagement;

public enum UserManagementType {

    STANDALONE_USER_MANAGEMENT("standalone-user-management"),

    SAFEQ_USER_MANAGEMENT("safeq-user-management"),

    ;

    private String property;

    UserManagementType(String property) {
        this.property = property;
    }

    public static UserManagementType getUserManagementType(String property) {
        for (UserManagementType type : UserManagementType.values()) {
            if (type.property.equals(property)) {
                return type;
            }
        }

        // This is reached for null, unknown or differently cased input, such as
        // "Standalone-User-Management".
        return STANDALONE_USER_MANAGEMENT;
    }

}
