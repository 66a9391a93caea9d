// Knockout binding "modal": the element is shown as a Bootstrap modal while the bound value is
// true; closing the modal sets a writable observable back to false.
ko.bindingHandlers.modal = {
    init: function (element, valueAccessor) {
        $(element).modal({show: false}).on('hidden.bs.modal', function () {
            var value = valueAccessor();
            if (ko.isWriteableObservable(value)) {
                value(false);
            }
        });
    },
    update: function (element, valueAccessor) {
        $(element).modal(ko.unwrap(valueAccessor()) ? 'show' : 'hide');
    }
};
