// Knockout binding "validate": jQuery Validation on the bound form, with the bound options
// (rules, messages, submitHandler).
ko.bindingHandlers.validate = {
    init: function (element, valueAccessor) {
        $(element).validate(ko.toJS(valueAccessor()));
    }
};
