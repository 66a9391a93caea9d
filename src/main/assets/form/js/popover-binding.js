// Knockout binding "popover": a Bootstrap popover on the element, made from the bound options
// (title, content, placement, trigger) and removed with the element.
ko.bindingHandlers.popover = {
    init: function (element, valueAccessor) {
        $(element).popover(ko.toJS(valueAccessor()));
        ko.utils.domNodeDisposal.addDisposeCallback(element, function () {
            $(element).popover('destroy');
        });
    }
};
