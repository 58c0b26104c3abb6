/*
 * Typed configuration keys, each pairing a string key with a PropertyType and, for enum
 * properties, the enum class. The static factories fix the generic type T so that it matches the
 * PropertyType chosen. Each PropertyType constant holds the per-type logic for checking a value,
 * reading from an Apache Commons Configuration and writing back. The property's own validValue
 * delegates to its type and adds an exact enum-class check. Equality and hashing cover the key,
 * type and enumType together.
 */
package com.bridalio.appinfrastructure.business.configuration;

import com.bridalio.appinfrastructure.utilities.Preconditions;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.configuration.Configuration;

public class ConfigurationProperty<T> {

    private final String key;
    private final PropertyType type;
    /**
     * Set only through enumProperty; the other factories leave it null.
     */
    private final Class<? extends Enum> enumType;

    private ConfigurationProperty(String key, PropertyType type) {
        this(key, type, null);
    }

    /**
     * The enum class is demanded only when the type is ENUM, so every ENUM property carries a
     * class that read and validValue can dereference.
     */
    private ConfigurationProperty(String key, PropertyType type, Class<? extends Enum> enumType) {
        Preconditions.requireNotNull(key, "'key' cannot be null");
        Preconditions.requireNotNull(type, "'type' cannot be null");
        if (type == PropertyType.ENUM) {
            Preconditions.requireNotNull(enumType, "'enumType' cannot be null");
        }
        this.key = key;
        this.type = type;
        this.enumType = enumType;
    }

    public static ConfigurationProperty<String> stringProperty(String key) {
        return new ConfigurationProperty<>(key, PropertyType.STRING);
    }

    public static ConfigurationProperty<List<String>> stringListProperty(String key) {
        return new ConfigurationProperty<>(key, PropertyType.STRING_LIST);
    }

    public static ConfigurationProperty<Boolean> booleanProperty(String key) {
        return new ConfigurationProperty<>(key, PropertyType.BOOLEAN);
    }

    public static ConfigurationProperty<Integer> integerProperty(String key) {
        return new ConfigurationProperty<>(key, PropertyType.INTEGER);
    }

    public static ConfigurationProperty<Long> longProperty(String key) {
        return new ConfigurationProperty<>(key, PropertyType.LONG);
    }

    public static ConfigurationProperty<BigDecimal> bigDecimalProperty(String key) {
        return new ConfigurationProperty<>(key, PropertyType.BIG_DECIMAL);
    }

    /**
     * The bound ties the enum class to T, so the class passed in and the values the property
     * stands for are of the same enum.
     */
    public static <T extends Enum<T>> ConfigurationProperty<T> enumProperty(String key, Class<T> enumType) {
        return new ConfigurationProperty<>(key, PropertyType.ENUM, enumType);
    }

    /**
     * A null value throws through Preconditions rather than returning false.
     */
    boolean validValue(Object value) {
        Preconditions.requireNotNull(value, "'value' cannot be null");
        if (type == PropertyType.ENUM) {
            // Both checks are needed because ENUM.validValue accepts any Enum; a constant of
            // another enum class passes that check but fails isInstance.
            return PropertyType.ENUM.validValue(value) && enumType.isInstance(value);
        }
        return type.validValue(value);
    }

    @Override public String toString() {
        return "ConfigurationProperty{" +
                "key='" + key + '\'' +
                ", type=" + type +
                (
                        type == PropertyType.ENUM ? ", enumType=" + enumType : ""
                ) +
                '}';
    }

    @Override public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ConfigurationProperty that = (ConfigurationProperty) o;

        // A null-aware comparison, since enumType is null for every non-enum property.
        if (enumType != null ? !enumType.equals(that.enumType) : that.enumType != null) {
            return false;
        }
        if (!key.equals(that.key)) {
            return false;
        }
        if (type != that.type) {
            return false;
        }
        return true;
    }

    /**
     * Uses the same three fields as equals, so equal properties hash alike; a null enumType
     * contributes 0.
     */
    @Override public int hashCode() {
        int result = key.hashCode();
        result = 31 * result + type.hashCode();
        result = 31 * result + (enumType != null ? enumType.hashCode() : 0);
        return result;
    }

    String getKey() {
        return key;
    }

    ConfigurationProperty.PropertyType getType() {
        return type;
    }

    Class<? extends Enum> getEnumType() {
        return enumType;
    }


    /**
     * Each constant implements validValue and read; write stores the raw value unless a constant
     * overrides it, as ENUM does.
     */
    enum PropertyType {
        BOOLEAN {
            @Override boolean validValue(Object value) {
                return value instanceof Boolean;
            }

            @Override Object read(Configuration configuration, ConfigurationProperty property) {
                // With a null default the getter returns null for an absent key instead of a
                // primitive fallback.
                return configuration.getBoolean(property.getKey(), null);
            }
        },
        INTEGER {
            @Override boolean validValue(Object value) {
                return value instanceof Integer;
            }

            @Override Object read(Configuration configuration, ConfigurationProperty property) {
                return configuration.getInteger(property.getKey(), null);
            }
        },
        LONG {
            @Override boolean validValue(Object value) {
                return value instanceof Long;
            }

            @Override Object read(Configuration configuration, ConfigurationProperty property) {
                return configuration.getLong(property.getKey(), null);
            }
        },
        BIG_DECIMAL {
            @Override boolean validValue(Object value) {
                return value instanceof BigDecimal;
            }

            @Override Object read(Configuration configuration, ConfigurationProperty property) {
                // No default argument is passed, so an absent key is handled by the
                // single-argument getter of the configuration.
                return configuration.getBigDecimal(property.getKey());
            }
        },
        STRING {
            @Override boolean validValue(Object value) {
                return value instanceof String;
            }

            @Override Object read(Configuration configuration, ConfigurationProperty property) {
                return configuration.getString(property.getKey());
            }
        },
        STRING_LIST {
            @Override boolean validValue(Object value) {
                return value instanceof List;
            }

            @Override Object read(Configuration configuration, ConfigurationProperty property) {
                // Each element is turned into text with toString, so a stored list such as [1,
                // "a"] reads back as ["1", "a"].
                return configuration.getList(property.getKey()).stream().map(Object::toString).collect(Collectors.toList());
            }
        },
        ENUM {
            @Override boolean validValue(Object value) {
                return value instanceof Enum;
            }

            @Override Object read(Configuration configuration, ConfigurationProperty property) {
                // The enum is stored by constant name, and this name is matched exactly against
                // the constants of the property's enum class.
                String enumName = configuration.getString(property.getKey());
                Optional<Object> enumConstant = findEnumConstant(property, enumName);
                // A missing key or a name that matches no constant both give null.
                return enumConstant.orElse(null);
            }

            @Override void write(Configuration configuration, String key, Object value) {
                // Stores name() rather than the constant itself, so that read can match the text
                // back to a constant.
                configuration.setProperty(key, ((Enum) value).name());
            }

            private Optional<Object> findEnumConstant(ConfigurationProperty property, String enumName) {
                // getEnumConstants lists the constants in declaration order; Objects.equals keeps
                // a null name from throwing and simply finds no match.
                return Arrays.asList(property.getEnumType().getEnumConstants())
                        .stream()
                        .filter(e -> Objects.equals(((Enum) e).name(), enumName))
                        .findFirst();
            }
        };

        abstract boolean validValue(Object value);

        abstract Object read(Configuration configuration, ConfigurationProperty property);

        /**
         * Non-enum types are stored unchanged under the key, replacing any existing value.
         */
        void write(Configuration configuration, String key, Object value) {
            configuration.setProperty(key, value);
        }
    }
}
