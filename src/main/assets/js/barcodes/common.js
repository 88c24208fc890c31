// Evaluated after the store modules, which register in barcodeModules as store alias -> function(text)
// returning an object of field name to value (and "amount"), or null if the text is not theirs.
var barcodeModules = barcodeModules || {};
var barcode = {
    engine: {
        hasModule: function (store) {
            return JSON.stringify({result: typeof barcodeModules[String(store)] === "function"});
        },
        process: function (store, text) {
            var module = barcodeModules[String(store)];
            var fields = module && text != null ? module(String(text).replace(/^\s+|\s+$/g, "")) : null;
            return fields ? JSON.stringify(fields) : null;
        }
    }
};
