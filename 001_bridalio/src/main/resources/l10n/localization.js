/* Localisation of the screens' scripts for ${CURRENT_LOCALE} (JavascriptLocalizationController fills in the values). */
var L10n = (function () {
    var messages = ${LOCALIZATIONS};
    return {
        locale: '${CURRENT_LOCALE}',
        datepickerFormat: '${DATEPICKER_FORMAT}',
        datetimepickerFormat: '${DATETIMEPICKER_FORMAT}',
        decimalSeparator: '${DECIMAL_SEPARATOR}',
        firstDayOfWeek: ${FIRST_DAY_OF_WEEK},
        /* the translation of text, its {0}, {1} ... replaced by the further arguments */
        tr: function (text) {
            var translation = messages.hasOwnProperty(text) ? messages[text] : text;
            for (var i = 1; i < arguments.length; i++) {
                translation = translation.replace('{' + (i - 1) + '}', arguments[i]);
            }
            return translation;
        }
    };
})();
