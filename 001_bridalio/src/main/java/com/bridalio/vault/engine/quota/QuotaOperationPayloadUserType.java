/*
 * Maps a QuotaOperationAuditPayload to one LONGVARCHAR column as Gson JSON: reads parse the
 * column's text, writes serialize the payload, and null passes either way as SQL NULL. The type is
 * declared immutable, so Hibernate's copy and merge hooks hand back the same instance, while the
 * cached form is the JSON string.
 */
package com.bridalio.vault.engine.quota;

import com.google.gson.Gson;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Objects;

import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.usertype.UserType;

/**
 * Stores a {@link QuotaOperationAuditPayload} as JSON text; a payload does not change once its audit event is saved.
 */
public class QuotaOperationPayloadUserType implements UserType {

    /**
     * Gson instances are thread-safe, so one shared instance serves every mapping call.
     */
    private static final Gson GSON = new Gson();

    @Override
    public int[] sqlTypes() {
        return new int[] { Types.LONGVARCHAR };
    }

    @Override
    public Class returnedClass() {
        return QuotaOperationAuditPayload.class;
    }

    @Override
    public boolean equals(Object x, Object y) {
        return Objects.equals(x, y);
    }

    @Override
    public int hashCode(Object x) {
        return Objects.hashCode(x);
    }

    @Override
    public Object nullSafeGet(ResultSet rs, String[] names, SessionImplementor session, Object owner) throws SQLException {
        // Only the first column name is used, matching the single SQL type.
        String json = rs.getString(names[0]);
        return json == null ? null : GSON.fromJson(json, QuotaOperationAuditPayload.class);
    }

    @Override
    public void nullSafeSet(PreparedStatement st, Object value, int index, SessionImplementor session) throws SQLException {
        if (value == null) {
            st.setNull(index, Types.LONGVARCHAR);
        } else {
            st.setString(index, GSON.toJson(value));
        }
    }

    /**
     * No copy is made because the type is declared immutable, so a loaded payload changed in place
     * would not be seen as dirty.
     */
    @Override
    public Object deepCopy(Object value) {
        return value;
    }

    @Override
    public boolean isMutable() {
        return false;
    }

    @Override
    public Serializable disassemble(Object value) {
        return value == null ? null : GSON.toJson(value);
    }

    @Override
    public Object assemble(Serializable cached, Object owner) {
        return cached == null ? null : GSON.fromJson((String) cached, QuotaOperationAuditPayload.class);
    }

    @Override
    public Object replace(Object original, Object target, Object owner) {
        return original;
    }
}
