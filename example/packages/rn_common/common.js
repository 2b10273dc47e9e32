// Sample common bundle (framework code shared by the pages of unbundled packages).
var __crn_common = true;
