def fix(Map ds) {
    throw new IllegalStateException('broken fix for ' + ds.url)
}
