# Mines rules "symptoms => diagnosis" from sequencesData, which AnalyzatorTopComponent writes here.
# Set before source(): lhsVect (items "body_k=..." and "property_k=..." or c()), sens_value and
# spec_value (fractions) and switch_val (1: every single item is a left side, 2: lhsVect is).
# Defines export (rules, support, confidence, lift, sensitivity, specificity; no element when no
# rule passes) and error_value.
error_value <- ""
data <- read.delim("sequencesData", colClasses = "character", quote = "", na.strings = character(0))

# One transaction per measure: the non-empty body and property values of its symptoms.
itemCols <- c(paste0("body_", 1:4), paste0("property_", 1:4))
items <- do.call(rbind, lapply(itemCols, function(col) {
    filled <- data[[col]] != ""
    data.frame(measure = data$measure_id[filled], item = paste0(col, "=", data[[col]])[filled])
}))
transactions <- split(items$item, items$measure)
diagnoses <- tapply(data$diagnosis, data$measure_id, function(d) d[1])
measures <- names(diagnoses)

lhsList <- if (switch_val == 1) as.list(sort(unique(items$item))) else list(lhsVect)
export <- NULL
for (lhs in lhsList) {
    holds <- vapply(measures, function(m) all(lhs %in% transactions[[m]]), logical(1))
    for (diagnosis in sort(unique(diagnoses))) {
        isDiagnosis <- diagnoses == diagnosis
        both <- sum(holds & isDiagnosis)
        confidence <- if (any(holds)) both / sum(holds) else 0
        export <- rbind(export, data.frame(
            rules = paste0("{", paste(lhs, collapse = ","), "} => {diagnosis=", diagnosis, "}"),
            support = both / length(measures),
            confidence = confidence,
            lift = confidence / mean(isDiagnosis),
            sensitivity = both / sum(isDiagnosis),
            specificity = sum(!holds & !isDiagnosis) / sum(!isDiagnosis)))
    }
}
# NaN specificity (a single diagnosis, no other measures) never passes.
passed <- which(export$sensitivity >= sens_value & export$specificity >= spec_value)
export <- if (length(passed) > 0) export[passed, ] else list()
if (length(export) > 0) {
    export$rules <- factor(export$rules)
}
